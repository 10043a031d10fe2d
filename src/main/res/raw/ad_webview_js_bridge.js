// Bridge of the ad web view: the page calls nvmidas.<action>(message), which reaches Java
// through prompt(message, action); Java answers through nvmidas._handleMessageFromJava(json).
(function () {
    if (window.nvmidas) {
        return;
    }
    var callbacks = {};
    var handlers = {};
    var uniqueId = 0;

    function call(action, message) {
        var text = typeof message === 'string' ? message : JSON.stringify(message || {});
        return prompt(text, action);
    }

    window.nvmidas = {
        getAdData: function (callback) {
            if (callback) {
                handlers.adData = callback;
            }
            return call('getAdData', {});
        },
        openUrl: function (url) {
            return call('openUrl', {url: url});
        },
        loadView: function (info) {
            return call('loadView', info);
        },
        doFeedback: function (info) {
            return call('doFeedback', info);
        },
        error: function (info) {
            return call('error', info);
        },
        warning: function (info) {
            return call('warning', info);
        },
        fail: function (info) {
            return call('fail', info);
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            var message = {handlerName: name, data: data};
            if (callback) {
                var id = 'js_cb_' + (++uniqueId);
                callbacks[id] = callback;
                message.callbackId = id;
            }
            return call('message', message);
        },
        _handleMessageFromJava: function (message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                if (callback) {
                    delete callbacks[message.responseId];
                    callback(message.responseData);
                }
                return;
            }
            var handler = message.handlerName ? handlers[message.handlerName] : handlers.adData;
            if (!handler) {
                return;
            }
            var respond = function (data) {
                if (message.callbackId) {
                    call('message', {responseId: message.callbackId, responseData: data});
                }
            };
            handler(message.data, respond);
        }
    };
    var event = document.createEvent('Events');
    event.initEvent('NVMidasReady', false, false);
    document.dispatchEvent(event);
})();
