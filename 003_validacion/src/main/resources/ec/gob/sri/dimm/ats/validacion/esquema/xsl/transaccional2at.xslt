<?xml version="1.0" encoding="UTF-8"?>
<!-- Anexo Transaccional (AT, hasta diciembre 2007) al ATS de enero 2008 a diciembre 2012: la cabecera del informante
     toma los nombres del ATS (TipoIDInformante R e IdInformante en lugar de numeroRuc; Anio, Mes) y el código operativo
     IVA; las compras y ventas llevan la base no objeto de IVA (cero); la retención en la fuente tiene una sola base
     imponible (suma de las bases tarifa 0, gravada y no objeto de IVA) y porcentajeAir. Lo demás se copia. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:template match="@* | node()">
        <xsl:copy><xsl:apply-templates select="@* | node()"/></xsl:copy>
    </xsl:template>

    <xsl:template match="/iva/numeroRuc">
        <TipoIDInformante>R</TipoIDInformante>
        <IdInformante><xsl:value-of select="."/></IdInformante>
    </xsl:template>

    <xsl:template match="/iva/anio">
        <Anio><xsl:value-of select="."/></Anio>
    </xsl:template>

    <xsl:template match="/iva/mes">
        <Mes><xsl:value-of select="."/></Mes>
        <codigoOperativo>IVA</codigoOperativo>
    </xsl:template>

    <xsl:template match="detalleCompras[not(baseNoGraIva)]/baseImponible | detalleVentas[not(baseNoGraIva)]/baseImponible">
        <baseNoGraIva>0.00</baseNoGraIva>
        <xsl:copy-of select="."/>
    </xsl:template>

    <xsl:template match="detalleAir[base0]">
        <detalleAir>
            <xsl:copy-of select="codRetAir"/>
            <baseImpAir><xsl:value-of select="format-number(base0 + baseGrav + baseNoGrav, '0.00')"/></baseImpAir>
            <porcentajeAir><xsl:value-of select="porcentaje"/></porcentajeAir>
            <xsl:copy-of select="valRetAir"/>
        </detalleAir>
    </xsl:template>

</xsl:stylesheet>
