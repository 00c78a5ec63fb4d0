/*
 * Builds request addresses for chart data of indices, the bond spread, commodities and Euribor,
 * and turns a chart response's "datos" array into UEGraphPoint objects. The range constants from
 * DIA to ANIOS_2 are passed unchanged as the tipo query parameter.
 */
package com.ue.projects.expansion.parser;

import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.uegraphs.linear.UEGraphPoint;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Para conseguir la lista de puntos de las gráficas
 */
public class GraphParser {

	public static final int DIA = 0;
	public static final int SEMANA = 1;
	public static final int MES = 2;
	public static final int MESES_3 = 3;
	public static final int MESES_6 = 4;
	public static final int MESES_12 = 5;
	public static final int ANIOS_2 = 6;
		
	/**
	 * Crea la url para consultar el listado de elementos de la seccion Indices.
	 * Esta seccion se divide en Intradia y Diario, segun el tipo de extraccion de los datos.
	 */
	public static String getURLGraphIndices(String codigoInstrumento, int tipo) {
		String url = "";
		
		
		// DIA and SEMANA (0 and 1) use the intraday endpoint, and MES and longer use the daily
		// one. For example, tipo 3 selects the daily endpoint with tipo=3.
		if (tipo < 2) {
			url = "http://app.example/graficos/soloDatosIntradia.html?cod=%s&tipo=%d";
		} else {
			url = "http://app.example/graficos/soloDatosDiario.html?cod=%s&tipo=%d";
		}		
			
		return String.format(Locale.US, url, codigoInstrumento, tipo);
	}
	
	public static String getURLGraphRentaFija(int tipo) {
		String url = "http://app.example/graficos/soloDatosDiferencial.html?cod=BOESP10A&cod1=BODEU10A&tipo=%d";
		return String.format(Locale.US, url, tipo);
	}
	
	public static String getURLGraphMateriaPrima(String codigoInstrumento, int tipo) {
		String url = "http://app.example/graficos/soloDatosDiarioMaterias.html?cod=%s&tipo=%d";
		return String.format(Locale.US, url, codigoInstrumento, tipo);
	}
	
	public static String getURLGraphEuribor(int tipo) {
		String url = "http://app.example/graficos/soloDatosDiario.html?cod=TPMB1A&tipo=%d";
		return String.format(Locale.US, url, tipo);		
	}
	
	public static ArrayList<UEGraphPoint> getGraph(String json) {

		JSONArray datosArray;
		
		try {
			// Only malformed JSON returns null; a missing "datos" array returns an empty list.
			datosArray =  (new JSONObject(json)).optJSONArray("datos");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		ArrayList<UEGraphPoint> list = new ArrayList<UEGraphPoint>();
		UEGraphPoint graphPoint;
		JSONObject elem;

		if (datosArray != null) {
			for (int i=0; i < datosArray.length(); i++) {
				elem = datosArray.optJSONObject(i);
				if (elem != null) {
					String cierre = elem.optString("cierre");
					String fecha = elem.optString("fecha");
					// The x value is the array index, not the date, so skipped non-object elements
					// leave gaps: if element 1 is not an object, the points are at 0 and 2. The
					// closing price is narrowed to float, and the date string is passed through as
					// is.
					graphPoint = new UEGraphPoint(i, (float)Utils.fromStringToDouble(cierre), fecha);					
					list.add(graphPoint);
				}
			}
		}
		return list;
	}
}
