// Stand-in for the billing SDK (not rebuilt here): every payment answers UNPAID, unless a test's
// own call to setPaid(true) says otherwise.
package billing;

public class Billing {

	public static final int UNPAID = 0;
	public static final int PAID = 1;

	private static boolean paid;

	public static void setPaid(boolean paid) {
		Billing.paid = paid;
	}

	public static int pay(int payCode) {
		System.out.println("billing stand-in: pay " + payCode + (paid ? " paid" : " unpaid"));
		return paid ? PAID : UNPAID;
	}
}
