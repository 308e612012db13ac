// Page side of the JsBridge stand-in (stubs/com/github/lzyzsd/jsbridge): queues messages for native
// and hands native's messages to the page's handlers. Injected when a page finishes loading.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var iframe = document.createElement('iframe');
    var sendQueue = [];
    var receiveQueue = [];
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        iframe.src = 'yy://__QUEUE_MESSAGE__/';
    }

    function dispatch(messageJSON) {
        setTimeout(function () {
            var message = JSON.parse(messageJSON);
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                    delete callbacks[message.responseId];
                }
                return;
            }
            var respond;
            if (message.callbackId) {
                respond = function (responseData) {
                    doSend({responseId: message.callbackId, responseData: responseData});
                };
            }
            var handler = message.handlerName ? handlers[message.handlerName] : bridge._messageHandler;
            if (handler) {
                handler(message.data, respond);
            }
        });
    }

    var bridge = window.WebViewJavascriptBridge = {
        init: function (messageHandler) {
            bridge._messageHandler = messageHandler;
            var held = receiveQueue;
            receiveQueue = null;
            for (var i = 0; i < held.length; i++) {
                dispatch(held[i]);
            }
        },
        send: function (data, responseCallback) {
            doSend({data: data}, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            doSend({handlerName: handlerName, data: data}, responseCallback);
        },
        _fetchQueue: function () {
            var queue = JSON.stringify(sendQueue);
            sendQueue = [];
            iframe.src = 'yy://return/_fetchQueue/' + encodeURIComponent(queue);
        },
        _handleMessageFromNative: function (messageJSON) {
            if (receiveQueue) {
                receiveQueue.push(messageJSON);
            } else {
                dispatch(messageJSON);
            }
        }
    };
    iframe.style.display = 'none';
    document.documentElement.appendChild(iframe);
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady');
    ready.bridge = bridge;
    document.dispatchEvent(ready);
})();
