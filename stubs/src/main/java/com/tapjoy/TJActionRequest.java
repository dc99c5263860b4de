// Stand-in for the Tapjoy SDK's action request (not served by any registry).
package com.tapjoy;

public interface TJActionRequest {
}
