// Stand-in for the Limei-style offers SDK's status listener (vendor jar, not served by any registry).
package com.dalrozo.vj.listener;

public interface IVJAppidStatus {

	void appidStatus(int status);
}
