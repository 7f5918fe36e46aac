/*
 * Finds the point at a given radius and angle in degrees from a centre. The result stays in posX
 * and posY; each CalcArcEndPointXY call overwrites them, so read the getters after it.
 */
package com.pelmetro.homecloud.view;

public class XChartCalc {
	private float posX;
	private float posY;

	public float getPosX() {
		return this.posX;
	}

	public float getPosY() {
		return this.posY;
	}

	public XChartCalc() {
		posX = 0;
		posY = 0;

	}

	public void CalcArcEndPointXY(float cirX, float cirY, float radius,
			float cirAngle) {
		// Each quadrant branch reduces to x = cirX + cos·r and y = cirY + sin·r, with y growing
		// downward. For example, 45° with r = 10 gives about (+7.07, +7.07).
		float arcAngle = (float) (cirAngle * Math.PI / 180.0); // 将角度转换为弧度
		if (cirAngle < 90) {
			posX = cirX + (float) (Math.cos(arcAngle)) * radius;
			posY = cirY + (float) (Math.sin(arcAngle)) * radius;

		} else if (cirAngle == 90) {
			// 90, 180 and 270 degrees are set directly, without trigonometry.
			posX = cirX;
			posY = cirY + radius;

		} else if ((cirAngle > 90) && (cirAngle < 180))

		{
			arcAngle = (float) ((180 - cirAngle) * Math.PI / 180.0);// 将角度转换为弧度

			posX = cirX - (float) (Math.cos(arcAngle)) * radius;
			posY = cirY + (float) (Math.sin(arcAngle)) * radius;

		} else if (cirAngle == 180) {
			posX = cirX - radius;
			posY = cirY;

		} else if ((cirAngle > 180) && (cirAngle < 270))

		{
			arcAngle = (float) ((cirAngle - 180) * Math.PI / 180.0);// 将角度转换为弧度
			posX = cirX - (float) (Math.cos(arcAngle)) * radius;
			posY = cirY - (float) (Math.sin(arcAngle)) * radius;

		} else if (cirAngle == 270) {
			posX = cirX;
			posY = cirY - radius;

		} else {
			arcAngle = (float) ((360 - cirAngle) * Math.PI / 180.0);// 将角度转换为弧度
			posX = cirX + (float) (Math.cos(arcAngle)) * radius;
			posY = cirY - (float) (Math.sin(arcAngle)) * radius;
		}

	}

}
