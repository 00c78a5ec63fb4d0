/*
 * Runs the app's quote-box and index-list parsers on saved feeds under stubs/data and on short
 * inline texts, then checks the returned items. It also pins how bad input is reported: null, an
 * empty list, NaN or an empty string.
 */
package com.ue.projects.expansion.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ue.projects.expansion.datatypes.mercados.MercadosItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** The market feeds of stubs/data, read by the app's parsers (front-page quote box, index list). */
@RunWith(RobolectricTestRunner.class)
public class MarketFeedsTest {

    /**
     * Host and path become subfolders of stubs/data, resolved against the working directory, so
     * tests must run from the folder holding stubs.
     */
    static String feed(String hostAndPath) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/data", hostAndPath)), StandardCharsets.UTF_8);
    }

    @Test
    public void quoteBoxReadsSpanishNumbers() throws Exception {
        MercadosItem ibex = CajetinParser.getCajetinDatos(feed("app2.bolsa-data.example/bolsa/datos/indice_cotizacion.html"));
        assertEquals("IBEX 35", ibex.getNombre());
        assertEquals(11234.50, ibex.getCotizacion(), 1e-9);
        assertEquals(0.85, ibex.getCambioPorcentual(), 1e-9);
        assertEquals("MERCADO CONTINUO", ibex.getNombreMercado());
    }

    @Test
    public void quoteBoxWithoutIndexOrBadTextGivesNothing() {
        assertNull(CajetinParser.getCajetinDatos(""));
        // Valid JSON without an "indice" object still yields null.
        assertNull(CajetinParser.getCajetinDatos("{\"otro\":{}}"));
        assertNull(CajetinParser.getCajetinDatos("<html>"));
    }

    @Test
    public void quoteWithBadNumberKeepsTheItemWithNaN() {
        // Only the price is unreadable; "1,0" uses a decimal comma.
        MercadosItem item = CajetinParser.getCajetinDatos("{\"indice\":{\"nombre\":\"X\",\"cotizacion\":\"n/d\",\"cambio_porcentual\":\"1,0\"}}");
        assertEquals("X", item.getNombre());
        assertTrue(Double.isNaN(item.getCotizacion()));
        // The input has no market name, and the parser gives an empty string rather than null.
        assertEquals("", item.getNombreMercado());
    }

    @Test
    public void indexListKeepsFeedOrder() throws Exception {
        ArrayList<MercadosItem> list = MercadosParser.getMercadosList(feed("app2.markets.example/bolsa/datos/indices_destacados.html"));
        assertEquals(3, list.size());
        assertEquals("I.IB", list.get(0).getCodigoInstrumento());
        assertEquals(-0.42, list.get(1).getCambioPorcentual(), 1e-9);
        assertEquals("DOW JONES", list.get(2).getNombreCorto());
        // An empty JSON object gives an empty list, but non-JSON text gives null, so callers can
        // tell them apart.
        assertTrue(MercadosParser.getMercadosList("{}").isEmpty());
        assertNull(MercadosParser.getMercadosList("no json"));
    }
}
