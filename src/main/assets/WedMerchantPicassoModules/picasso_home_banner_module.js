// Stand-in for the workbench banner module's script that the maker's server hands, written from its callers.
// The workbench's banner module: the promotions that the server has for the account, a banner each,
// drawn by the server's HomeBannerView script.
var PM = require('@dp/picasso-module');
module.exports = {
  onLoad: function () {
    PM.request(host, 'https://api.example/mapi/promotion/picassojs.bin', { module: 'picasso_home_banner_module' }, ['HomeBannerView'], function (data) {
      PM.paint(host, [(data.banners || []).map(function (banner) {
        return { jsName: 'HomeBannerView', data: banner };
      })]);
    });
  }
};
