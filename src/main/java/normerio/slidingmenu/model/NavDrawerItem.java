/*
 * Model for one navigation drawer row. It holds a title and icon resource, a counter string with a
 * visibility flag, and per-partner fields: remote id, info, a locked flag, age and a second icon.
 * The three constructors fill progressively more of these, and anything not passed keeps its
 * default. So count is "0", the counter is hidden, is_locked and icon_paper are 0, and the other
 * String fields are null.
 */
package normerio.slidingmenu.model;

public class NavDrawerItem {
	private String title;
	/**
	 * The counter is a String, so setCount stores any text, not only digits.
	 */
	private String count = "0";
	// boolean to set visiblity of the counter
	private boolean isCounterVisible = false;
	private int icon; 
	private int icon_paper;
	private String remote_id;
	private String info;
	/**
	 * An int flag, stored as passed with no range check.
	 */
	private int is_locked;
	private String age;
 	
	public NavDrawerItem(){}
 
	public NavDrawerItem(String title, int icon){
		this.title = title;
		this.icon = icon;
	}
	
	/**
	 * This constructor leaves is_locked, age and icon_paper at their defaults.
	 */
	public NavDrawerItem(String title, String remote_id, int icon, boolean isCounterVisible, String count, String info){
		this.title = title;
		this.icon = icon;
		this.isCounterVisible = isCounterVisible;
		this.count = count;
		this.remote_id = remote_id;
		setInfo(info);
	}

	/**
	 * The only constructor that sets every field; it routes the later four through their setters.
	 */
	public NavDrawerItem(String title, String remote_id, int icon, boolean isCounterVisible, String count, String info,int is_locked,String age,int icon_paper){
		this.title = title;
		this.icon = icon;
		this.isCounterVisible = isCounterVisible;
		this.count = count;
		this.remote_id = remote_id;
		setInfo(info);
		setIs_locked(is_locked);
		setAge(age);
		setIcon_paper(icon_paper);
	}

	public String getTitle(){
		return this.title;
	}
	
	public int getIcon(){
		return this.icon;
	}
	
	public String getCount(){
		return this.count;
	}
	
	public boolean getCounterVisibility(){
		return this.isCounterVisible;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setIcon(int icon){
		this.icon = icon;
	}
	
	public void setCount(String count){
		this.count = count;
	}
	
	public void setCounterVisibility(boolean isCounterVisible){
		this.isCounterVisible = isCounterVisible;
	}

	public String getRemote_id() {
		return remote_id;
	}

	public void setRemote_id(String remote_id) {
		this.remote_id = remote_id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getIs_locked() {
		return is_locked;
	}

	public void setIs_locked(int is_locked) {
		this.is_locked = is_locked;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public int getIcon_paper() {
		return icon_paper;
	}

	public void setIcon_paper(int icon_paper) {
		this.icon_paper = icon_paper;
	} 
}
