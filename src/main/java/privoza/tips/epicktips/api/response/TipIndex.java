/*
 * Holds a tip list reply; valid when status is not "ko" and the list is present with every tip
 * non-null and passing its isOk.
 */
package privoza.tips.epicktips.api.response;

import privoza.tips.epicktips.data.Tip;

import java.util.List;

public class TipIndex implements Response {
	public String status;
	public List<Tip> tips;

	@Override
	public boolean isOk() {
		boolean verify = !"ko".equals(status) && tips != null;

		if (verify) {
			for (Tip tip : tips) {
				// An empty list passes, and the first failing tip stops the loop.
				verify = tip != null && tip.isOk();

				if (!verify) {
					break;
				}
			}
		}

		return verify;
	}
}
