/*
 * Orders vehicle list entries by their float distance, nearest first, for use in a sort; any other
 * object type fails the cast.
 */
package com.dravora.util;

import com.dravora.entity.VehicleInfoEntity;

import java.util.Comparator;

/**
 * 按距离升序比较车辆
 */
public class ComparatorDistanceUtil implements Comparator
{
	@Override
	public int compare(Object arg0, Object arg1)
	{
		float difference=((VehicleInfoEntity.DataBean.VehicleListBean)arg0).distance-((VehicleInfoEntity.DataBean.VehicleListBean)arg1).distance;
		if (difference>0)
		{
			return 1;
		}
		else if (difference<0) {
			return -1;
		}
		else
			{
			return 0;
		}
	}
}
