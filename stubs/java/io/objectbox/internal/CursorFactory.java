// Stand-in for ObjectBox: the served runtime has no Arm library and no Admin browser, so this
// plain stand-in holds just the members that MyObjectBox, UserLoginBean_, UserLoginBeanCursor and
// ObjectBox call.
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {
    Cursor<T> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore);
}
