// Stand-in for the Pgyer SDK (not served): the features that Init can enable.
package com.pgyer.pgyersdk.pgyerenum;

public enum Features {
    CHECK_UPDATE
}
