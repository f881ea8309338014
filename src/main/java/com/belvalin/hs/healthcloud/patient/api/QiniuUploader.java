package com.belvalin.hs.healthcloud.patient.api;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.entity.QiniuToken;
import com.belvalin.hs.healthcloud.common.error.ApiException;
import com.belvalin.hs.healthcloud.common.util.LogUtils;
import com.belvalin.hs.healthcloud.patient.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Wrapper for the Qiniu upload SDK
 */

public class QiniuUploader {
    private Context context;
    private UserManager tokenManager;
    /**
     * Static and shared by every instance; the constructor rebuilds it when the healthcloud.server
     * property differs from uploadServer.
     */
    private static UploadManager uploadManager;
    /**
     * Property value the current uploadManager was built for; null when the property was unset at
     * that time.
     */
    private static String uploadServer;

    /**
     * Filled from the latest token response together with token and domain; the handlers read
     * domain when they build URLs.
     */
    public String tokenExpires;
    private String token;
    public String domain;
    /**
     * Key of the file in flight for the two submit variants; their handler builds each URL from
     * this field, not from its key argument.
     */
    private String currentKey;

    /**
     * URLs collected by one multi-image run, in the order of filePaths; cleared at the start of
     * each run.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Position in filePaths of the file being uploaded; it reaches filePaths.size() only after the
     * last success.
     */
    private int index;
    /**
     * Handler of the current multi-image run; it passes itself to uploadFile to start the next
     * file.
     */
    private UpCompletionHandler completionHandler;

    public QiniuUploader(Context context) {
        this.context = context;
        this.tokenManager = UserManager.getInstance();

        // The first constructed instance builds the shared UploadManager; later instances reuse
        // it (a new one is built when the healthcloud.server setting changes).
        String server = System.getProperty("healthcloud.server");
        // TextUtils.equals treats two nulls as equal, so with the property unset every time the
        // first manager is reused; setting or changing the property makes the next constructor
        // build a new one.
        if (uploadManager == null || !TextUtils.equals(server, uploadServer)) {
            synchronized (QiniuUploader.class) {
                if (uploadManager == null || !TextUtils.equals(server, uploadServer)) {
                    // upload host with zone0's backup IPs
                    ServiceAddress serviceAddress = new ServiceAddress("http://upwelcome.qiniu.com", Zone.zone0.up.backupIps);
                    // zone0's upBackup serves as the backup address for the primary host above.
                    Zone zone = new Zone(serviceAddress, Zone.zone0.upBackup);

                    Configuration.Builder builder = new Configuration.Builder()
                            .zone(zone);
                    // With healthcloud.server set, uploads go to that server only (no qiniu host,
                    // names looked up by the system resolver).
                    if (!TextUtils.isEmpty(server)) {
                        ServiceAddress serverAddress = new ServiceAddress(server);
                        builder.zone(new Zone(serverAddress, serverAddress)).dns(null);
                    }

                    uploadManager = new UploadManager(builder.build());
                    // Recorded so later constructors can tell whether the property has changed.
                    uploadServer = server;
                }
            }
        }
    }

    /**
     * A random upper-case UUID plus .jpg, so each call yields a new key such as
     * 3F2504E0-4F89-11D3-9A0C-0305E82C3301.jpg.
     */
    private String generateKey() {
        return UUID.randomUUID().toString().toUpperCase() + ".jpg";
    }

    /**
     * Sends one file with the token from the last token fetch, so a token must already have been
     * stored by uploadWithToken or uploadImageAndGetUrl. The x: prefix marks a Qiniu custom
     * variable, and the third UploadOptions argument turns on CRC checking.
     */
    public void uploadFile(String key, String path, UpCompletionHandler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("x:foo", "fooval");

        UploadOptions options = new UploadOptions(params, null, true, null, null);
        uploadManager.put(path, key, token, handler, options);
    }

    /**
     * The callback gets onStart and error reports here, while success is left to handler. If
     * uploadFile throws, or onFinish runs with mSuccess false, the callback receives an error and
     * then onFinish.
     */
    public void uploadWithToken(final String key,
                                final String path,
                                final RequestCallback callback,
                                final UpCompletionHandler handler) {
        tokenManager.fetchQiniuToken(new RequestCallback<QiniuToken>() {
            @Override
            public void onStart() {
                super.onStart();
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(QiniuToken data) {
                super.onSuccess(data);
                // Stored before uploadFile runs because uploadFile reads token and the handlers
                // later read domain.
                token = data.token;
                tokenExpires = data.expires;
                domain = data.domain;
                try {
                    uploadFile(key, path, handler);
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(new ApiException("上传失败"));
                        callback.onFinish();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (mSuccess || callback == null) return;
                callback.onError(new ApiException("上传失败"));
                callback.onFinish();
            }
        });
    }

    public void uploadImage(final String path, final RequestCallback<String> callback) {
        final String key = generateKey();

        uploadWithToken(key, path, callback, new UpCompletionHandler() {
            @Override
            public void complete(String uploadedKey, ResponseInfo info, JSONObject response) {
                if (callback != null) {
                    if (info.isOK()) {
                        callback.onSuccess("http://" + domain + "/" + key);
                        callback.onFinish();
                    } else {
                        callback.onError(new ApiException("上传失败"));
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * An empty path keeps the user's current avatar URL and only updates the nickname. Otherwise
     * the image is uploaded first and its URL is handed to updateNicknameAndAvatar along with the
     * callback.
     */
    public void uploadAvatar(final String path, final String nickname, final RequestCallback<User> callback) {
        if (TextUtils.isEmpty(path)) {
            UserManager.getInstance().updateNicknameAndAvatar(UserManager.getInstance().getCurrentUser().avatar, nickname, callback);
        } else {
            final String key = generateKey();
            uploadWithToken(key, path, callback, new UpCompletionHandler() {
                @Override
                public void complete(String uploadedKey, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        UserManager.getInstance().updateNicknameAndAvatar("http://" + domain + "/" + key, nickname, callback);
                    } else if (callback != null) {
                        callback.onError(new ApiException("上传失败"));
                        callback.onFinish();
                    }
                }
            });
        }
    }

    /**
     * Null or empty lists return without calling the callback. Each success records a URL, bumps
     * index and starts the next file with a fresh key and the token already held; after the last
     * one onSuccess gets the full list. With three paths index goes 0, 1, 2, 3 and onSuccess fires
     * at 3. A failure stops the chain, and URLs already collected are not reported.
     */
    public void uploadImages(final List<String> filePaths, final RequestCallback<String> callback) {
        if (filePaths == null || filePaths.isEmpty()) return;
        uploadedUrls.clear();
        index = 0;
        completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // The URL is built from the key the upload reports back in its completion.
                    uploadedUrls.add("http://" + domain + "/" + key);
                    index ++;
                    if (index < filePaths.size()) {
                        try {
                            uploadFile(generateKey(), filePaths.get(index), completionHandler);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(new ApiException("上传失败"));
                                callback.onFinish();
                            }
                        }
                    } else if (callback != null) {
                        callback.onSuccess(uploadedUrls);
                        callback.onFinish();
                    }
                } else if (callback != null) {
                    callback.onError(new ApiException("上传失败"));
                    callback.onFinish();
                }
            }
        };

        // Only the first file goes through uploadWithToken and fetches a token; later files reuse
        // it via uploadFile.
        uploadWithToken(generateKey(), filePaths.get(index), callback, completionHandler);
    }

    /**
     * Same chain as uploadImages, but URLs come from currentKey, and after the last file the list
     * is sent with questionId and content to QuestionApi.replyQuestion. The callback then sees
     * that request's events through DelegatingCallback instead of the URL list.
     */
    public void uploadImagesThenSubmit(final String questionId,
                                       final String content,
                                       final List<String> filePaths,
                                       final RequestCallback<String> callback) {
        if (filePaths == null || filePaths.isEmpty()) return;
        completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
                if (info.isOK()) {
                    uploadedUrls.add("http://" + domain + "/" + currentKey);
                    index++;
                    if (index < filePaths.size()) {
                        currentKey = generateKey();
                        try {
                            uploadFile(currentKey, filePaths.get(index), completionHandler);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(new ApiException("上传失败"));
                                callback.onFinish();
                            }
                        }
                    } else {
                        new QuestionApi().replyQuestion(questionId, content, uploadedUrls, new DelegatingCallback(callback));
                    }
                } else if (callback != null) {
                    callback.onError(new ApiException("上传失败"));
                    callback.onFinish();
                }
            }
        };
        // State is reset after the handler is built and before the first upload, because the
        // handler reads it on every completion.
        uploadedUrls.clear();
        index = 0;
        currentKey = generateKey();
        uploadWithToken(currentKey, filePaths.get(index), callback, completionHandler);
    }

    /**
     * Like uploadImagesThenSubmit, except that after the last file QuestionApi.askQuestion
     * receives the four question fields with the URL list.
     */
    public void uploadImagesThenSubmitWithParams(final String diseaseType,
                                                 final String age,
                                                 final String question,
                                                 final String openType,
                                                 final List<String> filePaths,
                                                 final RequestCallback<String> callback) {
        if (filePaths == null || filePaths.isEmpty()) return;
        completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
                if (info.isOK()) {
                    uploadedUrls.add("http://" + domain + "/" + currentKey);
                    index ++;
                    if (index < filePaths.size()) {
                        currentKey = generateKey();
                        try {
                            uploadFile(currentKey, filePaths.get(index), completionHandler);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(new ApiException("上传失败"));
                                callback.onFinish();
                            }
                        }
                    } else {
                        // last image uploaded
                        new QuestionApi().askQuestion(diseaseType, age, question, openType, uploadedUrls, new DelegatingCallback(callback));
                    }
                } else if (callback != null) {
                    callback.onError(new ApiException("上传失败"));
                    callback.onFinish();
                }
            }
        };

        uploadedUrls.clear();
        index = 0;
        currentKey = generateKey();
        uploadWithToken(currentKey, filePaths.get(index), callback, completionHandler);
    }

    /**
     * Fetches the token and uploads in one place rather than through uploadWithToken; if the token
     * request ends without mSuccess, the error names the token fetch instead of the upload.
     */
    public void uploadImageAndGetUrl(final String path, final RequestCallback<String> callback) {
        final String key = generateKey();

        tokenManager.fetchQiniuToken(new RequestCallback<QiniuToken>() {
            @Override
            public void onStart() {
                super.onStart();
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onSuccess(QiniuToken data) {
                super.onSuccess(data);

                token = data.token;
                tokenExpires = data.expires;
                domain = data.domain;
                try {
                    uploadFile(key, path, new UpCompletionHandler() {

                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
                            // A null info counts as a failed upload.
                            if (info != null && info.isOK()) {
                                if (callback != null) {
                                    LogUtils.debug(new StringBuffer(domain).append(key).toString());
                                    // key here is the completion's parameter, which shadows the
                                    // generated key above.
                                    callback.onSuccess(new StringBuffer("http://" + domain + "/").append(key).toString());
                                    callback.onFinish();
                                }

                            } else {
                                if (callback != null) {
                                    callback.onError(new ApiException("上传失败"));
                                    callback.onFinish();
                                }
                            }
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(new ApiException("上传失败"));
                        callback.onFinish();
                    }
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (mSuccess || callback == null) return;
                callback.onError(new ApiException("获取UploadToken失败"));
                callback.onFinish();
            }
        });
    }

    /**
     * Forwards onError, onResponse, onSuccess and onFinish to the caller's callback after the base
     * behaviour, and asks it whether to show errors. onStart is not forwarded, so the caller's
     * onStart from the token request is not repeated.
     */
    private class DelegatingCallback extends RequestCallback<String> {
        private RequestCallback<String> delegate;

        public DelegatingCallback(RequestCallback<String> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onError(Exception exception) {
            super.onError(exception);
            if (delegate != null)
                delegate.onError(exception);
        }

        @Override
        public boolean isShowError() {
            // With no delegate, the base class decides.
            return delegate != null ? delegate.isShowError() : super.isShowError();
        }

        @Override
        public void onResponse(BaseResponse response) {
            super.onResponse(response);
            if (delegate != null)
                delegate.onResponse(response);
        }

        @Override
        public void onSuccess(String data) {
            super.onSuccess(data);
            if (delegate != null)
                delegate.onSuccess(data);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (delegate != null)
                delegate.onFinish();
        }
    }
}
