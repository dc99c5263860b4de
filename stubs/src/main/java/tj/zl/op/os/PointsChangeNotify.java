// Stand-in for the offers SDK's balance notify (vendor jar, not served by any registry).
package tj.zl.op.os;

public interface PointsChangeNotify {

	void onPointBalanceChange(float pointsBalance);
}
