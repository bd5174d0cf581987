// Stand-in for Pangle's load error (com.bytedance.sdk.openadsdk.CSJAdError, not served).
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {
}
