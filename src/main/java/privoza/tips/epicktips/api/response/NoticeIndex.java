/*
 * Holds a notice list reply and checks it: status must not be "ko", and the list must be present
 * with every entry non-null and passing its own isOk.
 */
package privoza.tips.epicktips.api.response;

import privoza.tips.epicktips.data.Notice;

import java.util.List;

public class NoticeIndex implements Response {
	public String status;
	public List<Notice> notices;

	@Override
	public boolean isOk() {
		boolean verify = !"ko".equals(status) && notices != null;

		if (verify) {
			for (Notice notice : notices) {
				// An empty list passes, and the first failing entry ends the loop with false.
				verify = notice != null && notice.isOk();

				if (!verify) {
					break;
				}
			}
		}

		return verify;
	}
}
