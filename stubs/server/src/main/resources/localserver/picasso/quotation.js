// A quotation page: the customer's items and prices from the page's url, with their count and total.
module.exports = {
  layout: function () {
    var data = this.nativeData || {};
    var names = String(data.items || '').split(',');
    var prices = String(data.prices || '').split(',');
    var width = option.width || 360;
    var lines = ['你好，' + (data.name || '')];
    var total = 0;
    for (var i = 0; i < names.length && names[i]; i++) {
      total += Number(prices[i]) || 0;
      lines.push(names[i] + '  ' + (Number(prices[i]) || 0) + '元');
    }
    lines.push('共' + (lines.length - 1) + '件，合计' + total + '元');
    return {
      type: 0, x: 0, y: 0, width: width, height: 40 + lines.length * 32, backgroundColor: '#FFFFFF',
      subviews: [{ type: 1, x: 16, y: 12, width: width - 32, height: 28, text: '报价单', textSize: 18, textColor: '#333333' }]
        .concat(lines.map(function (line, i) {
          return { type: 1, x: 16, y: 48 + i * 32, width: width - 32, height: 24, text: line, textSize: 15, textColor: '#333333' };
        }))
    };
  }
};
