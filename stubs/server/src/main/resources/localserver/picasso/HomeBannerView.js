// A banner of the workbench's banner module: the promotion's title and note on a coloured band.
module.exports = {
  layout: function () {
    var banner = this.nativeData || {};
    var width = option.width || 360;
    return {
      type: 0, x: 0, y: 0, width: width, height: 64, backgroundColor: '#FFF3E0',
      subviews: [
        { type: 1, x: 12, y: 10, width: width - 24, height: 24, text: banner.title, textSize: 16, textColor: '#E65100' },
        { type: 1, x: 12, y: 36, width: width - 24, height: 20, text: banner.subTitle, textSize: 12, textColor: '#795548' }
      ]
    };
  }
};
