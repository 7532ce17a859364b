/*
 * Groups odometer, speed, distance, duration and ratio values, each starting negative, with an
 * analog flag; clone copies all of them into a new instance.
 */
package app.vehicle;

class TachoCounters {
	long odometer = -1;
	double speed = -1000;
	private boolean isAnalog = false;
	long distance = -1;
	double tachoDurationHours = -1;
	double tachoRatio = -1;
	
	
	public TachoCounters( boolean isAnalog ) {
		this.isAnalog = isAnalog;
	}
	
	@Override
	protected Object clone() {
		TachoCounters retVal = new TachoCounters(isAnalog);
		
		retVal.speed = speed;
		retVal.odometer = odometer;
		retVal.distance = distance;
		retVal.tachoDurationHours = tachoDurationHours;
		retVal.tachoRatio = tachoRatio;
		
		return retVal;
	}
}
