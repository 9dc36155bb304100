<?xml version="1.0" encoding="UTF-8"?>
<!-- ATS de mayo 2016 a mayo 2020 al formato vigente desde junio 2020 (at.xsd): lo nuevo de junio 2020 en la cabecera,
     regimenMicroempresa, es opcional y no se conoce en los anexos anteriores, así que el anexo se copia tal cual. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:template match="@* | node()">
        <xsl:copy><xsl:apply-templates select="@* | node()"/></xsl:copy>
    </xsl:template>

</xsl:stylesheet>
