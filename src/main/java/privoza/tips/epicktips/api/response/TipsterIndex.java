/*
 * Holds a tipster list reply and checks it: status must not be "ko", and the list must be present
 * with every tipster non-null and passing isOk.
 */
package privoza.tips.epicktips.api.response;

import privoza.tips.epicktips.data.Tipster;

import java.util.List;

public class TipsterIndex implements Response {
	public String status;
	public List<Tipster> tipsters;

	@Override
	public boolean isOk() {
		boolean verify = !"ko".equals(status) && tipsters != null;

		if (verify) {
			for (Tipster tipster : tipsters) {
				// An empty list passes, and the first failing tipster ends the loop with false.
				verify = tipster != null && tipster.isOk();

				if (!verify) {
					break;
				}
			}
		}

		return verify;
	}
}
