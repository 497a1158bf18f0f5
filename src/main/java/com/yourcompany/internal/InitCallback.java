package com.yourcompany.internal;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class InitCallback implements ICommandCallback<Boolean> {
    private final DeviceCacheClient client;

    InitCallback(DeviceCacheClient client){
        this.client= client;
    }

    @Override
    public void onSuccess(Boolean success) {
        // register() creates and shows the card, so it is posted to the UI thread. onFailure calls
        // onFinish on the callback's own thread.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                client.register();
            }
        });
    }

    @Override
    public void onFailure(BelsarioError belsarioError) {
        client.onFinish();
    }
}
