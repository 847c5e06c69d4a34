/*
 * Response message that keeps its status code in the parent's method byte. It can be built from a
 * request, and then it takes over that request's header types 1 to 4.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

public final class BinResponse extends BinMessage {

    BinResponse(byte code) {
        super(code);
    }

    public BinResponse(BinRequest request) {
        this(request, (byte) -128);
    }

    public BinResponse(BinRequest request, byte code) {
        super(code);

        // Copy only header types 1-4 from the request
        for (BinHeader h : request.getHeaders()) {
            // Null header entries are skipped, so clone is never called on null.
            if (h == null) {
                continue;
            }
            switch (h.getType()) {
            case 1:
            case 2:
            case 3:
            case 4:
                addHeader(h.clone());
                break;
            default:
                break;
            }
        }
    }

    public byte getStatusCode() {
        return super.getMethod();
    }

    public boolean isResponseCode(byte code) {
        return super.getMethod() == code;
    }

}
