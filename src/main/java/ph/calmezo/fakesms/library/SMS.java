package ph.calmezo.fakesms.library;

/**
 * One scheduled fake SMS: a Calllog with the message text.
 */
public class SMS extends Calllog {
	String Content;

	/**
	 * Takes an id. The four-argument form leaves the id to Calllog and is used for a message not
	 * yet saved.
	 */
	public SMS(int id, String name, String phone, String content, long ctime) {
		super(id, name, phone, ctime);
		Content = content;
	}

	public SMS(String name, String phone, String content, long ctime) {
		super(name, phone, ctime);
		Content = content;
	}

	public String getContent() {
		return Content;
	}
}
