// Stand-in for the maker's script library @dp/knb, written from its callers.
// @dp/knb: the container calls of Picasso pages (open a page, show a toast) on the runtime's own modules.
module.exports = function (host) {
  return {
    openScheme: function (url) { return host.call('navigator', 'openScheme', { url: url }); },
    toast: function (message) { return host.call('modal', 'showToast', { message: message }); }
  };
};
