package newx.component.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * HTTP请求发送器
 */
public class HttpRequest {

    /**
     * Method names passed to enqueue; "GET" and "FORM" are literal strings that RequestTask
     * compares against, so renaming them there breaks dispatch.
     */
    public final static String POST = "POST";
    public final static String PUT = "PUT";
    public final static String PATCH = "PATCH";
    public final static String DELETE = "DELETE";
    /*
     * 最大并发数，API 11以下是1，否则是4
     */
    private final int maxConcurrent = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 1 : 4;
    /**
     * currentTag为当前批次首个请求的ID，lastTag为上次请求/entry时的currentTag，
     * 同一批次失败时只请求一次/entry
     */
    String currentTag;
    /**
     * Set equal to currentTag once /entry has been requested for the batch, so later failures in
     * the same batch start a RetryThread instead of fetching /entry again.
     */
    String lastTag;
    /**
     * /entry请求是否已完成
     */
    boolean entryReady = false;

    /**
     * 进度条的相关监听事件
     */
    OnProgressListener progressListener;

    // 普通请求队列
    Queue<RequestParams> normalQueue = new LinkedList<RequestParams>();
    // 优先请求队列
    Queue<RequestParams> priorityQueue = new LinkedList<RequestParams>();

    // 正在运行的普通请求任务
    int normalRunning = 0;

    // 正在运行的优先请求任务
    int priorityRunning = 0;

    /**
     * Keeps showProgress and hideProgress paired: set only on the first normal request, cleared
     * when normalRunning drops to 0.
     */
    boolean progressShown = false;

    /**
     * 普通请求是否已被取消
     */
    boolean cancelled = false;

    /**
     * Read by every RequestTask at request time, so changing it affects requests already queued.
     */
    OnPostFormListener postFormListener;
    OnUrlConnectionListener urlConnectionListener;

    /**
     * Package-private; callers obtain the shared instance through getInstance.
     */
    HttpRequest() {

    }

    /**
     * Returns null when Config.suit() was false at class load, so callers must check before use.
     */
    public static HttpRequest getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 取消排队中的普通请求
     */
    public void cancel() {
        // Only the normal queue is cleared; priority requests keep running, and normal tasks
        // already started drop their result because cancelled is checked again in onPreExecute and
        // onPostExecute.
        normalQueue.clear();
        cancelled = true;
    }

    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param params   请求参数
     * @param cls      对应的返回bean
     * @param listener 请求回调
     * @return 请求的ID
     */
    public String execute(Context context, String url,
                          String method, Map<String, Object> params, Class<?> cls,
                          OnHttpRequestListener listener, boolean priority) {
        // Passes a null Type; RequestTask uses dataClass when it is non-null, otherwise dataType.
        return enqueue(context, url, method, params, cls, null, listener, priority);
    }

    private String enqueue(Context context, String url, String method, Map<String, Object> params,
                          Class<?> clazz, Type type, OnHttpRequestListener listener, boolean priority) {
        // Any new request clears the cancel flag, so normal tasks still running after cancel()
        // will deliver their results again.
        cancelled = false;
        // A 32-char hex id; it is the value returned to the caller and the requestId used as the
        // batch tag.
        String tag = UUID.randomUUID().toString().replaceAll("-", "");
        RequestParams requestParams = new RequestParams(this, context, url, method, params, clazz, type, listener, tag);
        if (priority) {
            // Starts at once only when nothing is waiting and a slot is free, so queued requests
            // stay ahead and FIFO order holds. The running count goes up here and only goes down
            // in runNext when the queue is empty.
            if (priorityQueue.isEmpty() && priorityRunning < maxConcurrent) {
                priorityRunning++;
                startRequest(requestParams, priority);
            } else {
                // Queued requests are started later by RequestTask.runNext, which reuses the
                // finishing task's slot.
                priorityQueue.offer(requestParams);
            }
        } else {
            if (normalQueue.isEmpty() && normalRunning < maxConcurrent) {
                normalRunning++;
                startRequest(requestParams, priority);
            } else {
                normalQueue.offer(requestParams);
            }
        }
        // Returned before the request runs; a result reports the same value as result.tag.
        return tag;
    }

    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param params   请求参数
     * @param type     对应的返回bean,用于返回列表时的解析Type
     * @param listener 请求回调
     * @return 请求的ID
     */
    public String execute(Context context, String url, String method, Map<String, Object> params,
                          Type type, OnHttpRequestListener listener, boolean priority) {
        return enqueue(context, url, method, params, null, type, listener, priority);
    }

    public String executeByteStream(Context context, String url, String method, byte[] bytes,
                                    Class<?> cls, OnHttpRequestListener listener, boolean priority) {

        Map<String, Object> params = new HashMap<String, Object>();
        // "stream_params" and "json_params" are reserved keys; the body is carried inside the
        // params map for HttpUtils to find.
        params.put("stream_params", bytes);
        return enqueue(context, url, method, params, cls, null, listener, priority);
    }

    public String executeByteStream(Context context, String url, String method, byte[] bytes, Type type,
                                    OnHttpRequestListener listener, boolean priority){

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("stream_params", bytes);
        return enqueue(context,url,method,params,null,type,listener,priority);
    }

    public String executeJson(Context context, String url, String method, String json,
                              Class<?> cls, OnHttpRequestListener listener, boolean priority) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("json_params", json);
        return enqueue(context, url, method, params, cls, null, listener, priority);
    }

    public String executeJson(Context context,String url,String method,String json,
                              Type type,OnHttpRequestListener listener,boolean priority){

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("json_params",json);
        return enqueue(context,url,method,params,null, type,listener,priority);
    }


    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param cls      对应的返回bean
     * @param listener 请求回调
     * @return 请求的ID
     */
    public String get(Context context, String url, Class<?> cls, OnHttpRequestListener listener, boolean priority) {
        return get(context, url, null, cls, listener, priority);
    }

    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param type     对应的返回bean,用于返回列表时的解析Type
     * @param listener 请求回调
     * @return 请求的ID
     */
    public String get(Context context, String url, Type type, OnHttpRequestListener listener, boolean priority) {
        return get(context, url, null, type, listener, priority);
    }

    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param params   请求参数
     * @param cls      对应的返回bean
     * @param listener 请求回调
     * @return 请求的ID
     */
    public String get(Context context, String url, Map<String, Object> params,
                      Class<?> cls, OnHttpRequestListener listener, boolean priority) {
        // "GET" routes the request to HttpUtils.httpGet.
        return enqueue(context, url, "GET", params, cls, null, listener, priority);
    }

    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param params   请求参数
     * @param type     对应的返回bean,用于返回列表时的解析Type
     * @param listener 请求回调
     * @return 请求的ID
     */
    public String get(Context context, String url, Map<String, Object> params,
                      Type type, OnHttpRequestListener listener, boolean priority) {
        return enqueue(context, url, "GET", params, null, type, listener, priority);
    }

    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param params   请求参数
     * @param cls      对应的返回bean
     * @param listener 请求回调
     * @return 请求的ID
     */
    public String post(Context context, String url, Map<String, Object> params,
                       Class<?> cls, OnHttpRequestListener listener, boolean priority) {
        return enqueue(context, url, POST, params, cls, null, listener, priority);
    }

    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param params   请求参数
     * @param type     对应的返回bean,用于返回列表时的解析Type
     * @param listener 请求回调
     * @return 请求的ID
     */
    public String post(Context context, String url, Map<String, Object> params,
                       Type type, OnHttpRequestListener listener, boolean priority) {
        return enqueue(context, url, POST, params, null, type, listener, priority);
    }

    public String postByteStream(Context context, String url, byte[] bytes, Class<?> cls,
                                 OnHttpRequestListener listener, boolean priority) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("stream_params", bytes);
        return enqueue(context, url, POST, params, cls, null, listener, priority);
    }

    public String postByteStream(Context context, String url, byte[] bytes, Type type,
                                 OnHttpRequestListener listener, boolean priority){

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("stream_params",bytes);
        return enqueue(context,url,POST,params,null,type,listener,priority);
    }

    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param params   请求参数
     * @param cls      对应的返回bean
     * @param listener 请求回调
     * @return 请求的ID
     */

    public String postForm(Context context, String url, Map<String, Object> params,
                           Class<?> cls, OnHttpRequestListener listener, boolean priority) {
        // "FORM" is not an HTTP verb; it routes the request to Upload.postForm with
        // postFormListener.
        return enqueue(context, url, "FORM", params, cls, null, listener, priority);
    }

    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param params   请求参数
     * @param type     对应的返回bean,用于返回列表时的解析Type
     * @param listener 请求回调
     * @return 请求的ID
     */

    public String postForm(Context context, String url, Map<String, Object> params,
                           Type type, OnHttpRequestListener listener, boolean priority) {
        return enqueue(context, url, "FORM", params, null, type, listener, priority);
    }

    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param json     请求的json内容
     * @param cls      对应的返回bean
     * @param listener 请求回调
     * @return 请求的ID
     */
    public String postJson(Context context, String url, String json, Class<?> cls,
                           OnHttpRequestListener listener, boolean priority) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("json_params", json);
        return enqueue(context, url, POST, params, cls, null, listener, priority);
    }

    /**
     * @param priority 是否优先请求
     * @param context  请求发起者
     * @param url      请求地址
     * @param json     请求的json内容
     * @param type     对应的返回bean,用于返回列表时的解析Type
     * @param listener 请求回调
     * @return 请求的ID
     */
    public String postJson(Context context, String url, String json, Type type,
                           OnHttpRequestListener listener, boolean priority) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("json_params", json);
        return enqueue(context, url, POST, params, null, type, listener, priority);
    }

    /**
     * Also called from runNext and EntryCallback on the main thread. Below API 11 execute() runs
     * serially, matching maxConcurrent of 1; from API 11 the thread pool is needed for up to 4
     * parallel tasks per queue.
     */
    final void startRequest(RequestParams requestParams, boolean priority) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new RequestTask(this, requestParams, priority).execute();
        } else {
            new RequestTask(this, requestParams, priority)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 设置post表单的监听
     */
    public void setOnPostFormListener(OnPostFormListener listener) {
        this.postFormListener = listener;
    }

    /**
     * 设置进度条的相关回调
     */
    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 设置URL连接的监听
     */
    public void setUrlConnectionListener(OnUrlConnectionListener listener) {
        this.urlConnectionListener = listener;
    }
}
