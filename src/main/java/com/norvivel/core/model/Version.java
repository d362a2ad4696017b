/*
 * Plain data holder for the result of an update check: whether a newer version exists, its display
 * number, upgrade notes, release time, download address, and the open and forced-update flags. It
 * is filled either by the seven-argument constructor or by the no-argument constructor followed by
 * setters, and has no logic beyond accessors.
 */
package com.norvivel.core.model;

/**
 * android软件版本更新实体
 * 
 */
public class Version {

	/**
	 * These fields are package-private, so code in com.norvivel.core.model can read them without
	 * the getters.
	 */
	boolean newVer;
	String improved;// 升级提示内容
	String ver;// 版本号（显示）
	String updated;// 版本更新时间
	String upurl;// 更新地址
	boolean open;
	/**
	 * Unlike the other fields this one is private, so it can be reached only through isForceupd
	 * and setForceupd.
	 */
	private boolean forceupd;

	public boolean isForceupd() {
    return forceupd;
  }

  public void setForceupd(boolean forceupd) {
    this.forceupd = forceupd;
  }

  /**
   * Leaves the strings null and the flags false until setters run.
   */
  public Version() {
	}

	public Version(boolean newVer, String improved, String ver, String updated, String upurl, boolean open,boolean forceupd) {
		this.newVer = newVer;
		this.improved = improved;
		this.ver = ver;
		this.updated = updated;
		this.upurl = upurl;
		this.open = open;
		this.forceupd  = forceupd;
	}
	public boolean isOpen() {
    return open;
  }

  public void setOpen(boolean open) {
    this.open = open;
  }

  public String getUpurl() {
		return upurl;
	}

	public void setUpurl(String upurl) {
		this.upurl = upurl;
	}

	public boolean isNewVer() {
		return newVer;
	}

	public void setNewVer(boolean newVer) {
		this.newVer = newVer;
	}

	public String getImproved() {
		return improved;
	}

	public void setImproved(String improved) {
		this.improved = improved;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	@Override
	public String toString() {
		// Lists every field except forceupd.
		return "Version [newVer=" + newVer + ", improved=" + improved + ", ver=" + ver + ", updated=" + updated + ", upurl=" + upurl +", open="+open+"]";
	}
}
