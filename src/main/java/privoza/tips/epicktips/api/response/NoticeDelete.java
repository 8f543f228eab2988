/*
 * Holds a notice-delete reply, which isOk accepts whatever its status or response holds.
 */
package privoza.tips.epicktips.api.response;

public class NoticeDelete implements Response {
	public String status;
	public Integer response;

	@Override
	public boolean isOk() {
		return true;
	}
}
