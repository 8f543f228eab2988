/*
 * Holds a registration reply; any status except "ko", including null, counts as success.
 */
package privoza.tips.epicktips.api.response;

public class Registration implements Response {
	public String status;

	@Override
	public boolean isOk() {
		return !"ko".equals(status);
	}
}
