/*
 * Supplies the income-tax withholding concepts for a purchase and computes banana withholdings.
 * Concepts come from the catalog for the period's month and year, the micro-enterprise flag and
 * the accounting date. They are filtered by the prefix that the selected purchase's payment type
 * allows, then pruned of codes according to the period. The banana calculation chooses an exporter
 * table or a producer table from the withholding code and returns the percent and the amount
 * withheld under the keys porcentajeRetenido and valorRetenido. Dividend withholding is handed to
 * the catalog.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.util.Constantes;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ModeloValoresAir implements ModeloValores {

	private boolean inicializado;

    /**
     * Keyed by concept code; the TreeMap keeps codes in string order, and getTiposDeConceptos
     * returns them in that order.
     */
    private final Map<String, ElementoNombreValor<String[]>> tiposDeConceptos;
    
    private UtilCatalogosATS catalogos;
    
    /**
     * Fixed at construction; its payment type decides which concept prefix cargarTiposDeConceptos
     * keeps, and a null purchase selects prefix 3.
     */
    private TransaccionCompra compraSeleccionada;
    
    private final Periodo periodo;
    
    private final  String esMicroEmpresa;
    
    private final  Date fechaSeleccContable;

    public ModeloValoresAir(Periodo periodo, String esMicroEmpresa, Date fechaSeleccContable, TransaccionCompra compraSeleccionada) {
        this.periodo = periodo;
        this.esMicroEmpresa = esMicroEmpresa;
        tiposDeConceptos = new TreeMap<>();
        catalogos =  UtilCatalogosATS.crearInstancia();
        this.fechaSeleccContable = fechaSeleccContable;
        this.compraSeleccionada = compraSeleccionada;
    }

    /**
     * Picks the table from the code and multiplies boxes by price to get the invoiced value the
     * tables divide by. The double box count goes through new BigDecimal(double), which keeps the
     * exact binary value, so fractional counts can carry long expansions. A null code throws
     * NullPointerException at matches.
     */
    public Map<String,BigDecimal> obtenerTarifaEfectivaRetencionBanano(
    		String codigoRetencion, 
    		double numeroCajas, 
    		BigDecimal precioCajaBanano,
    		double porcentajeRetencion) {
    	
    	BigDecimal numeroCajasCalculo = new BigDecimal(numeroCajas) ;
    	//total facturado en dolares
    	BigDecimal valorFacturado= numeroCajasCalculo.multiply(precioCajaBanano);
    	//codigo regex validador para exportaciones y exportador
    	String regexUnicoExportacionBananoProducidoTerceros = "^(342).*$";
    	
    	//Los codigos 342* y 341 se calculan como exportacion
    	if(
    			codigoRetencion.matches(regexUnicoExportacionBananoProducidoTerceros) || 
				"341".equals(codigoRetencion)
			){
    		//Se CALCULA el impuesto como si fuese exportacion
    		return  calcularImpuestoBananoExportador(
    				numeroCajasCalculo,
    				precioCajaBanano,
    				valorFacturado);
    	}else{
    		//se calcula el impuesto como productor
    		return calcularImpuestoBananoProductor(
    				precioCajaBanano, 
    				numeroCajasCalculo, 
    				valorFacturado,
    				porcentajeRetencion);
    	}
    	
    }
	
    /**
     * Producer table for periods up to December 2019: the first 500 boxes at 1%, the next 500 at
     * 1.25%, the next 2000 at 1.5% and the rest at 2%, each slice multiplied by the box price. The
     * returned percent is the effective rate, total withheld over invoiced value. Example: 1200
     * boxes at 6.00 invoice 7200; the slices give 30 + 37.5 + 18 = 85.5, and 85.5 / 7200 =
     * 0.011875 before scaling by Constantes.CIEN.
     */
    private Map<String,BigDecimal> calcularImpuestoBananoProductor
    			(
    					BigDecimal precioCajaBanano, 
    					BigDecimal numeroCajasCalculo, 
    					BigDecimal valorFacturado, 
    					double porcentajeRetencion) {
    	
    	Map<String, BigDecimal> valoresCalculados = new Hashtable<String, BigDecimal>();
    	
    	//redondeo BigDecimal
    	valorFacturado = valorFacturado.setScale(6, BigDecimal.ROUND_FLOOR);
    	//VALORES DE RESULTADOS
    	BigDecimal limite = BigDecimal.ZERO;
    	BigDecimal residuo = BigDecimal.ZERO;
    	//VALORES BigDecimal para hacer match con el sistema decimal de BigDecimal
    	BigDecimal porcentajeRetencionFila1 =  new BigDecimal("0.01");
    	BigDecimal porcentajeRetencionFila2 =  new BigDecimal("0.0125");
    	BigDecimal porcentajeRetencionFila3 =  new BigDecimal("0.0150"); 
    	BigDecimal porcentajeRetencionFila4 =  new BigDecimal("0.02");
    	 
    	if (periodo.isPeriodoHastaDiciembre2019() )
        	{
        	
        	limite = numeroCajasCalculo.subtract(new BigDecimal(500));
        	
    		// longValue drops the fraction, so 500.5 boxes leave 0.5, read as 0, and the whole
    		// count stays in the flat 1% tier; the later checks truncate the same way.
    		if(limite.longValue() <= 0){//la linea 1 de la tabla cumple (aplica solo el porcentaje 1)      			
    			
    			valoresCalculados.put("porcentajeRetenido", porcentajeRetencionFila1.multiply(Constantes.CIEN));
    			valoresCalculados.put("valorRetenido", 
    					porcentajeRetencionFila1.multiply(valorFacturado));
    			
        	}else{
        		// numeroCajasCalculo is reused to hold the boxes beyond the first 1000; zero or
        		// less means the count ends in the second slice, and residuo is the boxes above
        		// 500.
        		numeroCajasCalculo = limite.subtract(new BigDecimal(500));
        		if(numeroCajasCalculo.longValue() <= 0){
        			residuo = limite;
        			//La primer linea de la tabla de retencion
        			BigDecimal valorFila1 = new BigDecimal(500).multiply(porcentajeRetencionFila1).multiply(precioCajaBanano);
        			//La segunda linea de la tabal (resto de los valores residuos
        			BigDecimal valorFila2 = residuo.multiply(porcentajeRetencionFila2).multiply(precioCajaBanano);
        			
        			BigDecimal acumuladoValorRetenido = valorFila1.add(valorFila2);
        			
        			// The division keeps six decimals, rounding down, and throws
        			// ArithmeticException when the invoiced value is zero, as with a zero price.
        			valoresCalculados.put("porcentajeRetenido", 
        					(acumuladoValorRetenido).divide(valorFacturado,6, BigDecimal.ROUND_DOWN).multiply(Constantes.CIEN));
        			valoresCalculados.put("valorRetenido", acumuladoValorRetenido);
        			
        		}else{
            			// limite now holds the boxes beyond 3000; if there are none, the boxes
            			// beyond 1000 form the 1.5% remainder.
            			limite = numeroCajasCalculo.subtract(new BigDecimal(2000));
            			if(limite.longValue() <= 0){
                			residuo = numeroCajasCalculo;
                			BigDecimal valorFila1 = new BigDecimal(500).multiply(porcentajeRetencionFila1).multiply(precioCajaBanano);
                			BigDecimal valorFila2 = new BigDecimal(500).multiply(porcentajeRetencionFila2).multiply(precioCajaBanano);
                			BigDecimal valorFila3 = residuo.multiply(porcentajeRetencionFila3).multiply(precioCajaBanano);
                			
                			BigDecimal acumuladoValorRetenido = valorFila1.add(valorFila2).add(valorFila3);

                			valoresCalculados.put("porcentajeRetenido", 
                					acumuladoValorRetenido.divide(valorFacturado,6, BigDecimal.ROUND_DOWN).multiply(Constantes.CIEN));
                			valoresCalculados.put("valorRetenido", acumuladoValorRetenido);
                			
                		}else{
                			
                			// Above 3000 boxes the three lower slices are full, and only the boxes
                			// past 3000 take 2%.
                			residuo = limite;
                			
                			BigDecimal valorFila1 = new BigDecimal(500).multiply(porcentajeRetencionFila1).multiply(precioCajaBanano);
                			BigDecimal valorFila2 = new BigDecimal(500).multiply(porcentajeRetencionFila2).multiply(precioCajaBanano);
                			BigDecimal valorFila3 = new BigDecimal(2000).multiply(porcentajeRetencionFila3).multiply(precioCajaBanano);
                			//la ultima linea de la tabla
                			BigDecimal valorFila4 = residuo.multiply(porcentajeRetencionFila4).multiply(precioCajaBanano);
                			BigDecimal acumuladoValorRetenido = valorFila1.add(valorFila2).add(valorFila3).add(valorFila4);

                			valoresCalculados.put("porcentajeRetenido", 
                					acumuladoValorRetenido.divide(valorFacturado,6, BigDecimal.ROUND_DOWN).multiply(Constantes.CIEN));
                			valoresCalculados.put("valorRetenido", acumuladoValorRetenido);
                		}  
        			
        		}
        		
        	}        		        
        	
        	}else{
        	//Se usa directamente el porcentaje de retencion recibido, sin aplicar la tabla
        	valoresCalculados.put("porcentajeRetenido", BigDecimal.valueOf(porcentajeRetencion));
			// The amount is the received percent times the invoiced value, scaled down by
			// Constantes.CIEN.
			valoresCalculados.put("valorRetenido", BigDecimal.valueOf(porcentajeRetencion).multiply(valorFacturado).divide(Constantes.CIEN));
        }    	     	
    	 
    	return valoresCalculados;
    	
    	}
    
	/**
	 * Exporter table: the first 50000 boxes at 1.25% and the rest at 1.5%; neither the period nor
	 * a received percentage is used. Example: 60000 boxes at 7 invoice 420000; 50000 × 0.0125 × 7
	 * = 4375 plus 10000 × 0.015 × 7 = 1050 gives 5425, and 5425 / 420000 rounds down to 0.012916
	 * before scaling by Constantes.CIEN.
	 */
	public Map<String, BigDecimal> calcularImpuestoBananoExportador(
				BigDecimal numeroCajas,		
				BigDecimal precioCajaBanano,
				BigDecimal valorFacturado) {
		
		// Hashtable rejects null keys and values, so both computed entries must be non-null.
		Map<String, BigDecimal> valoresCalculados = new Hashtable<String, BigDecimal>();
		BigDecimal  porcentajeRetencionFila1 =  new BigDecimal("0.0125");
		BigDecimal  porcentajeRetencionFila2 =  new BigDecimal("0.0150");
		
    	BigDecimal residuo = BigDecimal.ZERO;
    	//redondeo BigDecimal
    	valorFacturado = valorFacturado.setScale(6, BigDecimal.ROUND_FLOOR);
        
    	
    	BigDecimal limite = numeroCajas.subtract(new BigDecimal(50000d));
   		// Up to 50000 boxes, with any fraction dropped by longValue, a flat 1.25% of the invoiced
   		// value applies.
   		if(limite.longValue() <= 0){//la linea 1 de la tabla cumple (aplica solo el porcentaje 1)      			
   			
   			valoresCalculados.put("porcentajeRetenido", porcentajeRetencionFila1.multiply(Constantes.CIEN));
   			valoresCalculados.put("valorRetenido", porcentajeRetencionFila1.multiply(valorFacturado));
       	}else{
       			
       			residuo = limite;
       			 			
       			BigDecimal valorFila1 = new BigDecimal(50000d).multiply(porcentajeRetencionFila1).multiply(precioCajaBanano);
       			BigDecimal valorFila2 = residuo.multiply(porcentajeRetencionFila2).multiply(precioCajaBanano);
       			BigDecimal acumuladoValorRetenido = valorFila1.add(valorFila2);
       			
       			valoresCalculados.put("porcentajeRetenido", 
       					acumuladoValorRetenido.divide(
       							valorFacturado,6, BigDecimal.ROUND_DOWN).multiply(Constantes.CIEN));
       			
       			valoresCalculados.put("valorRetenido", acumuladoValorRetenido);
       		
       		}  
    		
    	
    	return valoresCalculados;
	}
	
    /**
     * Loads the concepts only once; the filter uses the purchase captured at construction, so a
     * later change to its payment type is not reflected.
     */
    public void inicializar() {
        if (!inicializado) {
            cargarTiposDeConceptos();
            inicializado = true;
        }
    }

    private void cargarTiposDeConceptos() {
        tiposDeConceptos.clear();
        // Each catalog value array is read at indices 0 to 2: index 0 goes into the label
        // "code-name", and the stored array holds the code, index 1, the code again and index 2.
        Map<String, String[]> datos = catalogos.obtenerRentenciones(periodo.getMes(), periodo.getAnio(), esMicroEmpresa, fechaSeleccContable);
			// Si el tipo de pago no es "01" solo se toman los conceptos que empiezan con 5; si lo es, los que empiezan con 3
	        for (Map.Entry<String, String []> retencion : datos.entrySet()) {
				// A null purchase falls to the else branch and keeps codes with prefix 3; when a
				// purchase is set, the chained getters must all return non-null. substring(0, 1)
				// throws on an empty key.
				if (compraSeleccionada != null && !"01".equals(compraSeleccionada.getPagoLocalExterior().getFiscalidad().getTipoPago())) {
					if (retencion.getKey().substring(0, 1).equals("5"))
						tiposDeConceptos.put(retencion.getKey(), new ElementoNombreValor<String[]>(retencion.getKey() + "-" + retencion.getValue()[0], 
								new String[] {retencion.getKey(), retencion.getValue()[1], retencion.getKey(), retencion.getValue()[2]}));
				}
				else if (retencion.getKey().substring(0, 1).equals("3"))
					tiposDeConceptos.put(retencion.getKey(), new ElementoNombreValor<String[]>(retencion.getKey() + "-" + retencion.getValue()[0], 
							new String[] {retencion.getKey(), retencion.getValue()[1], retencion.getKey(), retencion.getValue()[2]}));
			}
	        
        // Pruning runs after filtering and removes 348, then 347 and 525, then 349 whenever the
        // matching Periodo predicate holds, whichever prefix was kept.
        eliminarCodigo348EnAnexosAnterioresAJunio2016();
        eliminarCodigos347Y525EnAnexosAnterioresAJulio2016();
        eliminarCodigo349EnAnexosAnterioresAOctubre2016();
    }
    
    private void eliminarCodigo349EnAnexosAnterioresAOctubre2016() {
        if (periodo.isAnexoEnPeriodoHastaSeptiembre2016() && tiposDeConceptos.containsKey("349")) {
            tiposDeConceptos.remove("349");
        }
    }

    private void eliminarCodigo348EnAnexosAnterioresAJunio2016() {
        if (periodo.isAnexoEnPeriodoHastaMayo2016() && tiposDeConceptos.containsKey("348")) {
            tiposDeConceptos.remove("348");
        }
    }

    private void eliminarCodigos347Y525EnAnexosAnterioresAJulio2016() {
        if (periodo.isAnexoEnPeriodoHastaJunio2016()) {
            if (tiposDeConceptos.containsKey("347")) {
                tiposDeConceptos.remove("347");
            }
            if (tiposDeConceptos.containsKey("525")) {
                tiposDeConceptos.remove("525");
            }
        }
    }

	/**
	 * Passes the base and the receipt date to the catalog unchanged and returns its map as is.
	 */
	public Map<String, BigDecimal> obtenerRetencionDividendos(BigDecimal baseImponible, Date fechaRegistroComprobante) {
		return catalogos.obtenerRetencionDividendosPorBaseImponible(baseImponible, fechaRegistroComprobante);
	}
	
    public List<ElementoNombreValor<String[]>> getTiposDeConceptos() {
        return new ArrayList<>(this.tiposDeConceptos.values());
    }
    
	public ElementoNombreValor<String []> obtenerTipoConcepto(String codigoConcepto) {
		return StringUtil.isNullOrEmpty(codigoConcepto) ? null : this.tiposDeConceptos.get(codigoConcepto);
	}


}
