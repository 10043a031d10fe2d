// Stand-in for the maker's script library @dp/cnb, written from its callers.
// @dp/cnb: the container's details for Picasso pages; the app appends the navigator's user agent.
var temp = { navigator: {} };
module.exports = temp;
