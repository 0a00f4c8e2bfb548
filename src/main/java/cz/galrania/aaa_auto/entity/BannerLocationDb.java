/*
 * Stores a banner location as an ActiveAndroid table row, with position, priority and a foreign
 * key to an ActionDb row. The copy constructors here and in BannerLocation move only the two ints,
 * so the action link is handled apart from them.
 */
package cz.galrania.aaa_auto.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BannerLocation")
public class BannerLocationDb extends com.activeandroid.Model {
	/**
	 * Deleting the referenced ActionDb row also deletes this row, through the cascade.
	 */
	@Column(name = "ActionFK",onDelete = Column.ForeignKeyAction.CASCADE)
	private ActionDb action;
	@Column(name = "position")
	private int mPosition;
	@Column(name = "priority")
	private int mPriority;

	public BannerLocationDb() {
		super();
	}

	/**
	 * Leaves the action reference null, so call setAction before save if ActionFK must be filled.
	 */
	public BannerLocationDb(BannerLocation banner) {
		super();
		this.mPosition = banner.getPosition();
		this.mPriority = banner.getPriority();
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	public int getPriority() {
		return mPriority;
	}

	public void setPriority(int priority) {
		this.mPriority = priority;
	}

	public ActionDb getAction() {
		return action;
	}

	public void setAction(ActionDb action) {
		this.action = action;
	}

}
