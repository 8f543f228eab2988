/*
 * Holds a login reply; valid unless status is "ko" or apikey is missing.
 */
package privoza.tips.epicktips.api.response;

public class Login implements Response {
	public String status;
	public String apikey;

	@Override
	public boolean isOk() {
		return !"ko".equals(status) && apikey != null;
	}
}
