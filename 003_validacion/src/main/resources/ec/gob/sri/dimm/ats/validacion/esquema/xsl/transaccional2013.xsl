<?xml version="1.0" encoding="UTF-8"?>
<!-- ATS de enero 2008 a diciembre 2012 al formato de enero 2013 a febrero 2015: la cabecera lleva el número de
     establecimientos (001) y el total de ventas (ventas netas de la sección ventas: sin reembolsos, notas de crédito
     restadas), que se informa también como ventas del establecimiento 001 (ventasEstablecimiento); las compras, los
     beneficiarios de fideicomisos y los comprobantes de rendimientos financieros llevan el pago al exterior, que antes
     no se informaba (pago local, 01). Lo demás se copia. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:variable name="ventas" select="/iva/ventas/detalleVentas[not(tipoComprobante = '41' or tipoComprobante = '47' or tipoComprobante = '48')]"/>
    <xsl:variable name="notasCredito" select="$ventas[tipoComprobante = '04']"/>
    <xsl:variable name="totalVentas" select="format-number(sum($ventas/baseNoGraIva) + sum($ventas/baseImponible) + sum($ventas/baseImpGrav)
            - 2 * (sum($notasCredito/baseNoGraIva) + sum($notasCredito/baseImponible) + sum($notasCredito/baseImpGrav)), '0.00')"/>

    <xsl:template match="@* | node()">
        <xsl:copy><xsl:apply-templates select="@* | node()"/></xsl:copy>
    </xsl:template>

    <xsl:template match="/iva[not(numEstabRuc)]/codigoOperativo">
        <numEstabRuc>001</numEstabRuc>
        <totalVentas><xsl:value-of select="$totalVentas"/></totalVentas>
        <xsl:copy-of select="."/>
    </xsl:template>

    <xsl:template match="/iva[not(ventasEstablecimiento)]/ventas">
        <xsl:copy-of select="."/>
        <ventasEstablecimiento>
            <ventaEst>
                <codEstab>001</codEstab>
                <ventasEstab><xsl:value-of select="$totalVentas"/></ventasEstab>
                <ivaComp>0.00</ivaComp>
            </ventaEst>
        </ventasEstablecimiento>
    </xsl:template>

    <!-- el pago al exterior va antes de las formas de pago, la retención y los comprobantes de retención, modificado y
         de reembolso -->
    <xsl:template match="detalleCompras[not(pagoExterior)] | detalleBeneficiario[not(pagoExterior)] | comprobante[not(pagoExterior)]">
        <xsl:variable name="despues" select="formasDePago | air | estabRetencion1 | ptoEmiRetencion1 | secRetencion1 | autRetencion1
                | fechaEmiRet1 | docModificado | estabModificado | ptoEmiModificado | secModificado | autModificado | reembolsos"/>
        <xsl:copy>
            <xsl:apply-templates select="@* | node()[count(. | $despues) != count($despues)]"/>
            <pagoExterior>
                <pagoLocExt>01</pagoLocExt>
                <paisEfecPago>NA</paisEfecPago>
                <aplicConvDobTrib>NA</aplicConvDobTrib>
                <pagExtSujRetNorLeg>NA</pagExtSujRetNorLeg>
            </pagoExterior>
            <xsl:apply-templates select="$despues"/>
        </xsl:copy>
    </xsl:template>

</xsl:stylesheet>
