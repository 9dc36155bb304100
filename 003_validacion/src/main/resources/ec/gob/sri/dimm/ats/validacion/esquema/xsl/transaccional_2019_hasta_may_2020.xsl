<?xml version="1.0" encoding="UTF-8"?>
<!-- ATS de marzo 2015 a abril 2016 al formato de mayo 2016 a mayo 2020: el pago a no residentes (pagoLocExt 02) y las
     exportaciones informan el tipo de régimen fiscal del exterior (tipoRegi) y el país según el régimen; lo anterior
     no lo distinguía, así que se toma régimen general (01) con el país del pago o de destino (paisEfecPagoGen). Las
     ventas informan el tipo de emisión, física (F) en los anexos anteriores. Lo demás se copia. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:template match="@* | node()">
        <xsl:copy><xsl:apply-templates select="@* | node()"/></xsl:copy>
    </xsl:template>

    <xsl:template match="pagoExterior[pagoLocExt = '02' and not(tipoRegi)]/pagoLocExt">
        <xsl:copy-of select="."/>
        <tipoRegi>01</tipoRegi>
        <paisEfecPagoGen><xsl:value-of select="../paisEfecPago"/></paisEfecPagoGen>
    </xsl:template>

    <xsl:template match="detalleExportaciones[not(tipoRegi)]/paisEfecExp">
        <tipoRegi>01</tipoRegi>
        <paisEfecPagoGen><xsl:value-of select="."/></paisEfecPagoGen>
        <xsl:copy-of select="."/>
    </xsl:template>

    <xsl:template match="detalleVentas[not(tipoEmision)]/tipoComprobante">
        <xsl:copy-of select="."/>
        <tipoEmision>F</tipoEmision>
    </xsl:template>

</xsl:stylesheet>
