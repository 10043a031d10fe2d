// Stand-in for the maker's script library @dp/picasso-module, written from its callers.
// @dp/picasso-module: what a Picasso module script asks of the page it sits in. The module gets its
// data from a mapi url, with the view scripts that draw it, and paints sections of cells; each cell
// is drawn by a view script from its own data.
module.exports = {
  request: function (host, url, param, jsArray, callback) {
    return host.call('moduleMapi', 'mapiRequest', { url: url, param: param || {}, jsArray: jsArray || [], cacheType: '0' }, callback);
  },
  paint: function (host, sections) {
    return host.call('modulePainting', 'painting', {
      sectionInfos: sections.map(function (cells, s) {
        return {
          identifier: 'section' + s,
          cellInfos: cells.map(function (cell, c) {
            return { type: 0, identifier: s + '-' + c, jsName: cell.jsName, data: JSON.stringify(cell.data) };
          })
        };
      })
    });
  }
};
