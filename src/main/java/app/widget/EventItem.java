package app.widget;

/**
 * A Simple data structure to hold widget event items.
 * 
 */
public final class EventItem {
	/**
	 * Fields are public and set only by the constructor here. serviceRef and startTime return as
	 * click extras, with startTime in the plain date-time format.
	 */
	public String title;
	public String description;
	public String serviceRef;
	public String dateInfo;
	public String serviceName;
	public String startTime;

	/**
	 * A simple constructor that initializes this item with all the data required.
	 * 
	 * @param t
	 *            title of the item.
	 * @param desc
	 *            description of the item.
	 * @param ser
	 *            serviceref
	 * @param dat
	 *            dateinfo
	 * @param servname
	 *            service name
	 * @param starttime
	 *            start time
	 */
	public EventItem(String t, String desc, String ser, String dat, String servname, String starttime) {
		this.title = t;
		this.description = desc;
		this.serviceRef = ser;
		this.dateInfo = dat;
		this.serviceName = servname;
		this.startTime = starttime;
	}
}
