/*
 * Receives Binder transactions for IBqService and dispatches each one by its transaction code to
 * the matching abstract method. For each call it checks the interface token, reads the arguments
 * from the parcel in a fixed order, calls the method, and writes an empty exception header plus
 * any result to the reply. The concrete service subclasses this and supplies request, cancelByTag,
 * hasRequest, setNetworkAvailable and setBackgroundAllowed. The caller must write arguments in
 * exactly the order they are read here, or the values will be misread.
 */
package com.alribex.bquick;

public abstract class BqServiceStub extends android.os.Binder implements IBqService

{

    /**
     * Interface token that every call must carry; enforceInterface rejects parcels written for
     * another descriptor, and INTERFACE_TRANSACTION replies with it.
     */
    private static final java.lang.String DESCRIPTOR = "com.alribex.bquick.IBqService";

    /**
     * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, so the caller must use the same
     * numbering for each method.
     */
    private static final int TRANSACTION_request = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

    private static final int TRANSACTION_cancelByTag = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

    private static final int TRANSACTION_hasRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

    private static final int TRANSACTION_setNetworkAvailable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

    private static final int TRANSACTION_setBackgroundAllowed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

    public BqServiceStub()
    {
        // Registering this object under the descriptor lets a same-process caller get this object
        // back directly instead of going through a parcel.
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override public android.os.IBinder asBinder()
    {
        return this;
    }

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
        switch (code)
        {
            // Answers an interface query with the descriptor string and no exception header.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_request:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                // Arguments are read in the order string, int, string, map, callback binder,
                // boolean; the writer must use this same order.
                _arg0 = data.readString();
                int _arg1;
                _arg1 = data.readInt();
                java.lang.String _arg2;
                _arg2 = data.readString();
                java.util.HashMap _arg3;
                // The map's values are unmarshalled with this class's class loader, so custom
                // parcelable values must be loadable by it.
                _arg3 = data.readHashMap(getClass().getClassLoader());
                RequestCallback _arg4;
                // The strong binder is wrapped as a RequestCallback so the service can call back
                // into the requesting process.
                _arg4 = RequestCallbackStub.asInterface(data.readStrongBinder());
                boolean _arg5;
                // Booleans are sent as ints: any nonzero value reads as true.
                _arg5 = (0 != data.readInt());
                request(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancelByTag:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                cancelByTag(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_hasRequest:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                boolean _result = this.hasRequest(_arg0);
                reply.writeNoException();
                // The result is written after the exception header as 1 for true or 0 for false.
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_setNetworkAvailable:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0;
                _arg0 = (0 != data.readInt());
                setNetworkAvailable(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setBackgroundAllowed:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0;
                _arg0 = (0 != data.readInt());
                setBackgroundAllowed(_arg0);
                reply.writeNoException();
                return true;
            }
        }
        // Any other code falls through to Binder's own handling.
        return super.onTransact(code, data, reply, flags);
    }

}
