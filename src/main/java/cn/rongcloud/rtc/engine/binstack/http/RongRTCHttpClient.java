/*
 * Sends blocking GET and POST requests over HttpURLConnection and returns the body as one string.
 * It also rebuilds a raw HTTP response that arrives as byte chunks. doGet and doPost both go
 * through doRequest, which opens its connection via getUrlConnection. The chunk parser keeps its
 * progress in static fields that every caller shares, and getInstance resets them. So getInstance
 * must be called before the first chunk of each new response is passed to dataParser, and chunks
 * from two responses must not be interleaved.
 */
package cn.rongcloud.rtc.engine.binstack.http;

import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class RongRTCHttpClient {
    private String TAG = "RongRTCHttpClient";
    private String result = "";
    //请求方法类型
    public static final String POST = "POST";
    public static final String GET = "GET";
    private static final String CONTENT_LENGTH = "Content-Length";
    /**
     * Body text collected so far for the response being rebuilt; lines are appended without their
     * newline separators.
     */
    private static StringBuffer data = null;
    /**
     * Body size parsed from the Content-Length header, or 0 until that header is seen.
     */
    private static long content_legth = 0;
    /**
     * Set once a chunk holding the header has been seen; it chooses which completion rule
     * dataParser applies.
     */
    private static boolean headerInfo = false;
    /**
     * Body bytes received so far, compared with content_legth to detect completion.
     */
    private static long sum = 0;
    public static RongRTCHttpClient instance;

    private RongRTCHttpClient() {

    }

    /**
     * Creates the single instance lazily under the class lock, and on every call clears the static
     * parse state for a new response.
     */
    public static synchronized RongRTCHttpClient getInstance() {
        if (instance == null) {
            instance = new RongRTCHttpClient();
        }
        content_legth = 0;
        sum = 0;
        data = new StringBuffer();
        headerInfo = false;
        return instance;
    }

    /**
     * 发送get请求
     *
     * @param url 请求地址
     * @return 响应内容
     */
    public String doGet(String url) {
        // The empty body is ignored, because only POST writes output.
        return doRequest(GET, url, "");
    }

    /**
     * 发送post请求
     *
     * @param url  地址
     * @param json 实体json
     * @return 响应内容
     */
    public String doPost(String url, String json) {
        return doRequest(POST, url, json);
    }

    /**
     * 请求
     *
     * @param method 请求方式
     * @param url    地址
     * @param json   实体json
     * @return 响应内容
     */
    private String doRequest(String method, String url, String json) {
        FinLog.i(TAG, "Do request: " + method + " : " + url);
        String result = "";
        HttpURLConnection conn = null;
        try {
            conn = getUrlConnection(url);
            if (conn == null) {
                return "";
            }
            conn.setRequestMethod(method);
            if (method.equals(POST)) {
                conn.setDoOutput(true);
            }
            conn.setDoInput(true);
            // Connecting and reading each give up after 5000 ms, and a timeout lands in the catch
            // below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect();
            if (method.equals(POST)) {
                // The body is written after connect(); for GET nothing is written, so json goes
                // unused.
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.write(json);
                out.flush();
                out.close();
            }
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            BufferedReader buffer = new BufferedReader(in);
            String inputLine = null;
            // Lines are concatenated without their line breaks, so a multi-line body comes back
            // joined.
            while ((inputLine = buffer.readLine()) != null) {
                result += inputLine;
            }
            in.close();
            FinLog.i(TAG, "result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed request gives "", as an unopened connection does, not a partial response.
            result = "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    //连接服务端
    private HttpURLConnection getUrlConnection(String httpUrl) {
        HttpURLConnection conn = null;
        HttpsURLConnection httpsConn = null;
        try {
            URL url = new URL(httpUrl);
            // The "https" prefix selects HttpsURLConnection, and any other scheme is opened as a
            // plain HttpURLConnection. A malformed URL or a failed open leaves conn null, which
            // doRequest turns into an empty result.
            if (httpUrl.startsWith("https")) {
                httpsConn = (HttpsURLConnection) url.openConnection();
                conn = httpsConn;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * http响应解析为数据
     *
     * @param bytes 收到的响应数据
     */
    public void dataParser(byte[] bytes, Exception e, QuicHttpCallback callback) {
        // A null chunk is ignored and produces no callback.
        if (bytes != null) {
            try {
                String result = RongRTCUtils.byteArrayToStr(bytes);
                String[] infos = null;
                // A chunk containing the header name is taken as the first one, and its sum
                // restarts at the byte count after the blank line that ends the headers. Later
                // chunks add their full byte count.
                if (result.indexOf(CONTENT_LENGTH) != -1) {
                    String tempData = result.substring(result.indexOf("\r\n\r\n") + 4, result.length());
                    sum = tempData.getBytes().length;
                } else {
                    sum += result.getBytes().length;
                }
                infos = result.split("\n");
                if (result.indexOf(CONTENT_LENGTH) != -1) {
                    headerInfo = true;
                    StringBuffer tempData = new StringBuffer();
                    int lengthi = infos.length;
                    for (int i = 0; i < lengthi; i++) {
                        String txt = infos[i];
                        // A line that is only "\r" is the blank line between headers and body, and
                        // every line after it is body.
                        if (txt.equals("\r")) {
                            for (int j = i + 1; j < lengthi; j++) {
                                tempData.append(infos[j]);
                            }
                            data.append(tempData.toString());
                            break;
                        } else if (txt.indexOf(CONTENT_LENGTH) != -1) {
                            // Skips the header name and the colon; e.g. "Content-Length: 5\r"
                            // leaves " 5\r", which trims to "5".
                            String subStr = txt.substring(CONTENT_LENGTH.length() + 1);
                            subStr = subStr.trim();
                            content_legth = Long.valueOf(subStr);
                        }
                    }
                } else {
                    StringBuffer tempData = new StringBuffer();
                    for (int i = 0; i < infos.length; i++) {
                        String txt = infos[i];
                        tempData.append(txt);
                    }
                    data.append(tempData.toString());
                }
                // When a header was seen, the callback fires once sum reaches the declared length;
                // e.g. Content-Length 5 with "hello" in the same chunk completes at once. Without
                // a header, a zero length delivers the data gathered so far after every chunk.
                if (headerInfo) {
                    if (content_legth == sum) {
                        String dataResult = data.toString();
                        callback.onResponseReceived(dataResult, e);
                    }
                } else {
                    if (content_legth != 0 && content_legth == sum) {
                        String dataResult = data.toString();
                        callback.onResponseReceived(dataResult, e);
                    } else if (content_legth == 0) {
                        String dataResult = data.toString();
                        callback.onResponseReceived(dataResult, e);
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                // Any parse failure, such as a non-numeric length, is reported with an empty body
                // and that exception.
                callback.onResponseReceived("", e2);
            }
        }
    }

}
