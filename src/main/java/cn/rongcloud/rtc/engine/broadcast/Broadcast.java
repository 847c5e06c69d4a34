/*
 * Holds broadcast constants as static final fields in three nested classes: string event names,
 * integer operation codes and one key name.
 */
package cn.rongcloud.rtc.engine.broadcast;

public class Broadcast {

    public class Event{
        public static final String EVENT_CLIENT_CONNECTED = "event_cinclient_connected";
        public static final String EVENT_JOIN_CHANNAL = "event_join_channel";
        public static final String EVENT_CONNECTION_FAILED = "event_connection_failed";
        public static final String EVENT_LEAVE_CHANNEL = "event_leave_channel";
        public static final String EVENT_GET_EWB = "event_get_ewb";
    }

   public class TYPE {

        /**
         * The operation codes are consecutive offsets from this base, so UPDATE is 0x100001 and
         * DEFAULT is 0x100005. A new code should take the next offset so that it stays distinct.
         */
        public static final int TYPE_OPERATION_ADD = 0x100000;
        public static final int TYPE_OPERATION_UPDATE = TYPE_OPERATION_ADD +1;
        public static final int TYPE_OPERATION_DELETE = TYPE_OPERATION_ADD + 2;
        public static final int TYPE_OPERATION_SUCCEED = TYPE_OPERATION_ADD + 3;
        public static final int TYPE_OPERATION_FAILED = TYPE_OPERATION_ADD + 4;
        public static final int TYPE_OPERATION_DEFAULT = TYPE_OPERATION_ADD + 5;
    }

    public class Key{
       /**
        * The one constant in this class, whose value is the literal "key".
        */
       public static final String KEY = "key";
   }

}
