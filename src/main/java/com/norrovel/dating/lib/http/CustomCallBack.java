/*
 * Turns Retrofit's callbacks into three hooks, so callers see one error shape and a final step
 * after each answer.
 */
package com.norrovel.dating.lib.http;

import android.text.TextUtils;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.utils.Flog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A 2xx answer whose errcode is empty reaches onSuccess; any other answer reaches onError with a
 * bean whose errcode is set. onFinish follows every outcome.
 */
public abstract class CustomCallBack<T extends BaseBean> implements Callback<T> {
    private static final String TAG = "CustomCallBack";

    public abstract void onSuccess(Call<T> call, T result);

    public abstract void onError(BaseBean error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        // Both parts must hold. For example, a 200 answer with errcode "100" goes to onError
        // carrying "100".
        if (response.isSuccessful() && body != null && TextUtils.isEmpty(body.getErrcode())) {
            onSuccess(call, body);
        } else {
            // With no body, for example a 404, the error becomes a new BaseBean with errcode "404"
            // and errmsg set to the HTTP message. An errcode or errmsg that the server already
            // sent is kept.
            BaseBean error = body != null ? body : new BaseBean();
            if (TextUtils.isEmpty(error.errcode)) {
                error.errcode = String.valueOf(response.code());
            }
            if (error.errmsg == null) {
                error.errmsg = response.message();
            }
            onError(error);
        }
        onFinish(call);
    }

    /**
     * A transport failure, such as no network, is only logged and then reaches onFinish. onError
     * is not called in this case.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Flog.d(TAG, "request failed: " + t);
        onFinish(call);
    }

    public void onFinish(Call<T> call) {
    }
}
