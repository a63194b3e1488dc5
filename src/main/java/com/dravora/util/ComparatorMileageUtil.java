/*
 * Orders vehicle list entries by mileage, highest first. The mileage strings are parsed as floats,
 * so "120" against "80" returns -1, and an unparsable value throws NumberFormatException.
 */
package com.dravora.util;

import com.dravora.entity.VehicleInfoEntity;

import java.util.Comparator;

/**
 * 按里程降序比较车辆
 */
public class ComparatorMileageUtil implements Comparator
{
	@Override
	public int compare(Object arg0, Object arg1)
	{
		float difference=Float.parseFloat(((VehicleInfoEntity.DataBean.VehicleListBean)arg0).mileage)-Float.parseFloat(((VehicleInfoEntity.DataBean.VehicleListBean)arg1).mileage);
		if (difference>0)
		{
			return -1;
		}
		else if (difference<0) {
			return 1;
		}
		else
		{
			return 0;
		}
	}
}
