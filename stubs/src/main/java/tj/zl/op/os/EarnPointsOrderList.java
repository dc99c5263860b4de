// Stand-in for the offers SDK's earned-points list (vendor jar, not served by any registry).
package tj.zl.op.os;

public class EarnPointsOrderList {
}
