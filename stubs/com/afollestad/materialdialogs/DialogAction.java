// Stand-in for material-dialogs: DialogAction, the button a SingleButtonCallback is called for.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE
}
