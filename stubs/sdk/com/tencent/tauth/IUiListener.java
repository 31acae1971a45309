// Stand-in for the QQ Connect SDK's result listener (com.tencent.tauth.IUiListener); the SDK is not
// served by any registry this project reaches. Only the three callbacks the app implements.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
