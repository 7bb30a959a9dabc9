/*
 * Single callback handing the clicked MyTeamProfitInfo to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.MyTeamProfitInfo;

/**
 * 我的团队收益列表点击事件
 */
public interface OnMyTeamProfitItemClickListener {

    void onItemClick(MyTeamProfitInfo myTeamProfitInfo);
}
