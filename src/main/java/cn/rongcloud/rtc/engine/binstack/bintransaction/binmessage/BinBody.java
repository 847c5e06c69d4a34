/*
 * Header carrying body data under the BODY type. Its value is limited to 65535 bytes, and its text
 * forms give a fixed marker above 255 bytes.
 */
package cn.rongcloud.rtc.engine.binstack.bintransaction.binmessage;

public class BinBody extends BinHeader {

    public BinBody(){
        super(BinMessage.BODY);
    }

    public BinBody(byte[] value){
        super(BinMessage.BODY, value);
    }

    public BinBody(String value){
        super(BinMessage.BODY, value);
    }

    @Override
    public void setValue(byte[] value) {
        // A null value, or one longer than 0xffff bytes, leaves no value. A 70000-byte array, for
        // example, is dropped, not truncated.
        if(value==null){
            this.value = null;
        }else if(value.length>0xffff){
            this.value = null;
        }else{
            this.value = value;
        }
    }

    @Override
    public String toString() {
        if( getValueLength() > 0xff){
            return "Body: TOOOOOOOOOOOOLOOOOOOONG";
        }
        return super.toString();
    }

    public String toHexString() {
        if( getValueLength() > 0xff){
            return"Body: TOOOOOOOOOOOOLOOOOOOONG";
        }
        return super.toString(false);
    }
}
