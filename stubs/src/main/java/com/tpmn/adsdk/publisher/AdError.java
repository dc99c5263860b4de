// Stand-in for the TPMN ad SDK's error (vendor jar, not served by any registry).
package com.tpmn.adsdk.publisher;

public class AdError {
}
