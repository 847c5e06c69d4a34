/*
 * Manages one client socket connection together with the static settings that surround it.
 * initialize and initializeNew each create a separate instance but share one handler thread pool,
 * and they set a process-wide running flag that stopProcess clears. An instance opens its socket
 * through connect, creates transactions through the socket's manager while connected, and drops
 * the socket on disconnect. The static version, phone, path and message strings only feed the
 * crash handler, which writes a crash file and then ends the process.
 */
package cn.rongcloud.rtc.engine.binstack.binclient;

import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocket;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocketCertificate;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.BinSocketHandlerThreadPool;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocket;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocketCallback;
import cn.rongcloud.rtc.engine.binstack.binclient.socket.IBinSocketReceiveHandler;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransaction;
import cn.rongcloud.rtc.engine.binstack.bintransaction.BinTransactionEvent;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinMessageParser;
import cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage.BinRequest;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BinClient {
    /**
     * Set to true by both initializers and back to false only by stopProcess.
     */
    private static boolean mainProcessRunning = false;
    private static BinClient instance = null;
    private static BinClient instanceNew = null;
    private IBinSocket _socket;
    /**
     * Read only when an initializer runs, so setThreadPoolSize must be called before initialize or
     * initializeNew for the new size to apply.
     */
    private static int _threadPoolSize = 6;
    private static BinTracer _tracer;
    private X509Certificate cert;
    /**
     * Used as the timeout by the public connect overload.
     */
    private static int CONNECT_TIMEOUT= 10000;
    public static String versionId;
    public static String versionCode;
    public static String crashPath;
    public static String phone;
    public static String msg;

    /**
     * Each call replaces the instance and reinitializes the shared pool, so an earlier instance
     * obtained from here is no longer the one getInstance returns.
     */
    public static synchronized BinClient initialize()
    {
        mainProcessRunning = true;
        BinSocketHandlerThreadPool.initialize(_threadPoolSize);
        instance = new BinClient();
        return instance;
    }

    public static synchronized BinClient initializeNew()
    {
        mainProcessRunning = true;
        BinSocketHandlerThreadPool.initialize(_threadPoolSize);
        instanceNew = new BinClient();
        return instanceNew;
    }

    /**
     * Creates the instance on first use through initialize; later calls return the same object
     * until initialize is called again.
     */
    public static BinClient getInstance()
    {
        if(instance == null)
        {
            BinClient.initialize();
        }
        return instance;
    }

    public static BinClient getInstanceNew()
    {
        if(instanceNew == null) {
            BinClient.initializeNew();
        }
        return instanceNew;
    }

    /**
     * The pool is shared, so stopping it affects both the instance and instanceNew.
     */
    public static synchronized void stopProcess()
    {
        mainProcessRunning = false;
        BinSocketHandlerThreadPool.stop();
    }

    public static boolean isMainProcessRunning()
    {
        return mainProcessRunning;
    }

    /**
     * Every new instance reruns the message parser initialization.
     */
    private BinClient(){
        BinMessageParser.initialize();
    }

    private void connect(String host, int port, int connecttimeout, IBinSocketCallback callback, IBinSocketReceiveHandler _receiveHandler, BinSocketCertificate certificate) {
        FinLog.d("BinClient", " try to connect!");
        // When a socket is already connecting or connected, the request is only logged, and the
        // new host, callback and certificate are ignored.
        if (_socket!=null && (_socket.isConnecting() || _socket.isConnected())){
            FinLog.e("BinClient", "socket!=null,");
        } else {
            // Time out pending transactions of the old socket before replacing it
            if ( _socket!=null && _socket.getManager()!=null){
                _socket.getManager().timeoutAll();
            }

            // A fresh socket is built for every connect attempt rather than reusing the old one.
            _socket = new BinSocket(callback,_receiveHandler,certificate);
            _socket.connect(host,port,connecttimeout);
        }
    }

    public void connect(String host, int port, IBinSocketCallback callback, IBinSocketReceiveHandler _receiveHandler, BinSocketCertificate certificate) {
        connect(host, port ,CONNECT_TIMEOUT, callback ,_receiveHandler, certificate);
    }

    public static BinTracer getTracer() {
        return _tracer;
    }

    public static void setTracer(BinTracer ft) {
        _tracer = ft;
    }

    public static void setThreadPoolSize(int poolSize) {
        _threadPoolSize = poolSize;
    }

    /**
     * When callback is false, the callback registered at connect is detached before closing.
     */
    public void disconnect(boolean callback) {
        if(_socket!=null && (_socket.isConnected() || _socket.isConnecting()))
        {
            if( ! callback )
            {
                _socket.removeCallback();
            }
            _socket.close();
        }
        // The reference is cleared even when no connection was open, so a later connect finds no
        // old manager to time out.
        _socket = null;
    }

    public boolean isConnecting() {
        return _socket!=null && _socket.isConnecting();
    }

    public boolean isConnected() {
        return _socket!=null && _socket.isConnected();
    }

    public BinTransaction createTransaction(BinRequest request,BinTransactionEvent event) {
        // While connected, the transaction is created through the socket's manager; otherwise it
        // is built standalone with BinTransaction.create.
        return _socket!=null && _socket.isConnected()? (_socket.getManager().create(request, event)) : BinTransaction.create(request,event);
    }

    /**
     * Returns true whenever no socket is connecting or connected, including when no socket exists
     * yet.
     */
    public boolean needReconnect(){
        if(this.isConnecting() || this.isConnected())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Installs the handler only on the calling thread, not on threads created later or elsewhere.
     */
    public static void attachCurrentThreadUncatchExceptionHandler()
    {
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                // With no crashPath set, nothing is written, but the process still exits below.
                if (crashPath != null) {
                    File path = new File(crashPath);
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    String timeFormat = "yyyy-MM-dd HH-mm-ss";
                    SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
                    String time = sdf.format(new Date(System.currentTimeMillis()));
                    // For example, with crashPath /c, versionId 1, versionCode 2 and phone p, the
                    // file is /c/android_1_2_p_ followed by the formatted time and .crash.
                    String FILE_NAME = crashPath + "/android_" + versionId + "_" + versionCode + "_" + phone + "_" + time + ".crash";
                    File file = new File(FILE_NAME);
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    PrintWriter printWriter;
                    try {
                        printWriter = new PrintWriter(FILE_NAME);
                    } catch (FileNotFoundException e) {
                        // If the file cannot be opened, the process exits without recording the
                        // crash.
                        System.exit(0);
                        return;
                    }
                    String errorMsg = String.format("crashed by uncaught exception at CMCoreService" + time + ", version is " + versionId + ", thread: %s\r\n", thread.getName());
                    // msg is prepended by string concatenation, so a null msg appears in the file
                    // as the text "null".
                    errorMsg = msg + errorMsg;
                    printWriter.write(errorMsg);
                    ex.printStackTrace(printWriter);
                    printWriter.flush();
                    printWriter.close();
                }
                // Exits with status 0 whether or not the crash was written.
                System.exit(0);
            }
        });
    }

    /**
     * Null before the first connect and after disconnect.
     */
    public IBinSocket getSocket(){
        return _socket;
    }
}
