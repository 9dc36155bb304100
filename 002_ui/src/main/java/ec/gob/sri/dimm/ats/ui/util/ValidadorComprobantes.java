/*
 * Static predicates that report whether a voucher type code is in a fixed set of codes; one also
 * accepts reimbursement codes depending on the period.
 */
package ec.gob.sri.dimm.ats.ui.util;

import ec.gob.sri.dimm.ats.modelo.catalogos.ComprobantesReembolso;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

public class ValidadorComprobantes {

	public static boolean validarEsNotaCreditoDebitoOReembolso(String comprobante){
		// Accepts exactly "41", "04" and "05"; a null code throws NullPointerException.
		if(!comprobante.equals("41") && !comprobante.equals("04") &&
				!comprobante.equals("05")){
			return false;
		}
		return true;
	}
	
	public static boolean validarEsNotaCreditoReembolso(String comprobante, Periodo periodo){
		
		// Unlike the method above, "05" is not listed, so it passes only when the period is from
		// March 2015 on and the code is a key of the reimbursement map.
		if(!comprobante.equals("41") && !comprobante.equals("04") && 
				!(periodo.isPeriodoDeAnexoDesdeMarzo2015() && ComprobantesReembolso.comprobantesConReembolso_DESDE_MAR_2015.containsKey(comprobante))){
			return false;
		}else{
			return true;
		}
	}
	
	public static boolean validarEsNotaCreditoDebitoRecap(String comprobante){
		// Only the two RECAP note constants pass.
		if(!comprobante.equals(ConstantesUI.CREDITO_RECAP) && !comprobante.equals(ConstantesUI.DEBITO_RECAP)){
			return false;
		}
		return true;
	}
	
}
