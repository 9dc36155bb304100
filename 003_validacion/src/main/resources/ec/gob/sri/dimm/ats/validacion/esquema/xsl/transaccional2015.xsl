<?xml version="1.0" encoding="UTF-8"?>
<!-- ATS de enero 2013 a febrero 2015 al formato de marzo 2015 a abril 2016: las compras y sus reembolsos separan la base
     exenta de IVA (baseImpExe, baseImpExeReemb), que antes no se informaba (cero). Los demás datos nuevos de marzo 2015
     (formas de pago, dividendos, retenciones de IVA del 10 y 20 %) son opcionales. Lo demás se copia. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:template match="@* | node()">
        <xsl:copy><xsl:apply-templates select="@* | node()"/></xsl:copy>
    </xsl:template>

    <xsl:template match="detalleCompras[not(baseImpExe)]/baseImpGrav">
        <xsl:copy-of select="."/>
        <baseImpExe>0.00</baseImpExe>
    </xsl:template>

    <xsl:template match="reembolso[not(baseImpExeReemb)]/baseNoGraIvaReemb">
        <xsl:copy-of select="."/>
        <baseImpExeReemb>0.00</baseImpExeReemb>
    </xsl:template>

</xsl:stylesheet>
