/*
 * Event kinds sent through WebViewCallback; the animation listeners emit AnimateToFinished,
 * ShowTransitionFinished and HideTransitionFinished. Constant order fixes each ordinal, so
 * inserting or reordering constants changes ordinal() values.
 */
package com.dralanix.uniwebview.internal.obfuscated;

public enum WebViewEventType {
    PageFinished,
    PageStarted,
    PageCommitted,
    PageErrorReceived,
    PageProgressChanged,
    MessageReceived,
    WebViewDone,
    FileDownloadStarted,
    FileDownloadFinished,
    AddJavaScriptFinished,
    EvalJavaScriptFinished,
    AnimateToFinished,
    ShowTransitionFinished,
    HideTransitionFinished,
    SafeBrowsingFinished,
    MultipleWindowOpened,
    MultipleWindowClosed,
    CaptureSnapshotFinished,
    AuthFinished,
    AuthErrorReceived,
    SnapshotRenderingStarted,
    WebContentProcessDidTerminate,
    GeneralCallback
}
