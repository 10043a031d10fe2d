// Stand-in for the chat business card's script that the maker's server hands, written from its callers.
// The business card a shop sends in a chat: its name, city and phone, from the card the message carries.
module.exports = {
  layout: function () {
    var card = (this.nativeData || {}).extraData || {};
    var width = option.width || 240;
    return {
      type: 0, x: 0, y: 0, width: width, height: 88, backgroundColor: '#FFFFFF',
      subviews: [
        { type: 1, x: 12, y: 8, width: width - 24, height: 20, text: '商户名片', textSize: 12, textColor: '#999999' },
        { type: 1, x: 12, y: 32, width: width - 24, height: 24, text: card.shopName, textSize: 16, textColor: '#333333' },
        { type: 1, x: 12, y: 60, width: width - 24, height: 20, text: [card.cityName, card.phone].filter(Boolean).join(' '), textSize: 12, textColor: '#666666' }
      ]
    };
  }
};
