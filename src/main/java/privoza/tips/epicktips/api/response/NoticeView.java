/*
 * Holds one notice reply; valid when status is not "ko" and the notice is present and passes its
 * own check.
 */
package privoza.tips.epicktips.api.response;

import privoza.tips.epicktips.data.Notice;

public class NoticeView implements Response {
	public String status;
	public Notice notice;

	@Override
	public boolean isOk() {
		return !"ko".equals(status) && notice != null && notice.isOk();
	}
}
