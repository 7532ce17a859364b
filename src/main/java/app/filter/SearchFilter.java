/*
 * Selects equipment whose identifier exactly equals a search value. The base CardFilter must
 * accept the item first, and the SearchType then decides which field is compared. Matching
 * downloads are added to the batch unchanged, per-day combining follows the base filter, and the
 * comparator sorts ContainerInfo records by their own compareTo.
 */
package app.filter;

import app.equipment.CardInfo;
import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import app.equipment.PdfInfo;
import app.equipment.VehicleUnitInfo;
import records.ContainerInfo;
import equipment.store.EquipmentBatch;
import java.util.Comparator;

public class SearchFilter implements EquipmentQuery {
	
	public enum SearchType{
		SEARCH_VIN,
		SEARCH_VRN,
		SEARCH_CARD_NUMBER,
		SEARCH_CARD_OWNER;
		
		public static SearchType[] copyOfValues() {
			return SearchType.values().clone();
		}
		
		/**
		 * Vehicle unit and PDF types answer only VIN and VRN searches, and card types answer only
		 * card number and owner searches. Every other pairing, as well as UNKNOWN and
		 * DL_EXPORT_ZIP, gives false. The test uses equals, so it is case- and space-sensitive.
		 */
		public boolean matches(EquipmentInfo equipmentInfo, String search) {
			boolean ret=false;
			switch(equipmentInfo.getType()) {
			case MASSMEMORY:
			case SVA_DOWNLOAD:
			case QUICKCKECK:
				switch(this) {
				case SEARCH_VIN: 
					// The cast takes every equipment of these three types to be a VehicleUnitInfo.
					ret=search.equals(((VehicleUnitInfo)equipmentInfo).getVin());break;
				case SEARCH_VRN:
					ret=search.equals(((VehicleUnitInfo)equipmentInfo).getVrn());break;
				default:break;
				}
				break;
			case DL_CERT_PDF:
			case DL_NON_CERT_PDF:
			case INSP_PDF:
			case REP_PDF:
				switch(this) {
				case SEARCH_VIN: 
					ret=search.equals(((PdfInfo)equipmentInfo).getVin());break;
				case SEARCH_VRN: 
					ret=search.equals(((PdfInfo)equipmentInfo).getVrn());break;
				default:break;
				}
				break;
			case DRIVER_CARD:
			case WORKSHOP_CARD:
			case CONTROL_CARD:
			case COMPANY_CARD:
				switch(this) {
				case SEARCH_CARD_NUMBER: 
					ret=search.equals(((CardInfo)equipmentInfo).getCardNumber());break;
				case SEARCH_CARD_OWNER: 
					// The owner is matched as surname, comma, space, first name, without trimming:
					// surname "xyz" and first name "abc" match only "xyz, abc".
					ret=search.equals(((CardInfo)equipmentInfo).getSureName()+ ", "+ ((CardInfo)equipmentInfo).getFirstName());break;
				default:break;
				}
				break;
			default:break;
			}
			return ret;
		}
	}
	
	private String searchValue;
	private CardFilter filter;
	private SearchType searchType;

	public SearchFilter(CardFilter filter, String searchValue, SearchType searchType) {
		this.searchValue=searchValue;
		this.filter=filter;
		this.searchType=searchType;
	}

	@Override
	public boolean accepts(EquipmentInfo equipmentInfo) {
		boolean ret=false;
		if (this.filter.accepts(equipmentInfo))
			ret=searchType.matches(equipmentInfo,  this.searchValue);
		return ret;
	}

	@Override
	public void process(EquipmentBatch batch, DownloadBatch equipment) {
		// Each matching download is added as it is, with no grouping.
		batch.add(equipment);
	}

	@Override
	public boolean combinesPerDay() {
		return this.filter.combinesPerDay();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Comparator comparator() {
		return new Comparator<ContainerInfo>() {
			public int compare(ContainerInfo o1, ContainerInfo o2) {
				return o1.compareTo(o2);
			}
		};
	}

}
