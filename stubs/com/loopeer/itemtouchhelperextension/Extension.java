// Stand-in for com.loopeer.itemtouchhelperextension.Extension (itemtouchhelper-extension, not served here):
// implemented by view holders whose row, when swiped, opens only as far as its actions are wide.
package com.loopeer.itemtouchhelperextension;

public interface Extension {
    float getActionWidth();
}
