-- Stand-in for DIMM's database (not available): the registered taxpayers and the ATS catalogues, with a few real
-- SRI rows in each catalogue (what the screens show or check). ConexionBD runs this script on an H2 database under
-- the DIMM home when the database is new or this script has changed; before running it again it drops every table
-- except contribuyente, so the taxpayers are kept.
-- Conventions: codes are text as in the ATS XML; fecha_desde NULL = valid since always, fecha_hasta NULL = still
-- valid (UtilCatalogosATS.VIGENTE); descriptions as the SRI catalogues write them.

-- Contribuyentes (RUC) registrados en DIMM
CREATE TABLE IF NOT EXISTS contribuyente (
    ruc VARCHAR(13) PRIMARY KEY,
    razon_social VARCHAR(300) NOT NULL
);

-- Tipos de identificación: 01-03 del proveedor (compras, reembolsos; también el establecimiento del recap), 04-08 del
-- cliente (ventas), 20-21 del cliente del exterior (exportaciones)
CREATE TABLE tipo_identificacion (
    codigo VARCHAR(2) PRIMARY KEY,
    descripcion VARCHAR(100) NOT NULL,
    transaccion VARCHAR(6) NOT NULL -- COMPRA, VENTA o EXPORT
);
INSERT INTO tipo_identificacion VALUES
    ('01', 'RUC', 'COMPRA'),
    ('02', 'CÉDULA', 'COMPRA'),
    ('03', 'PASAPORTE / IDENTIFICACIÓN TRIBUTARIA DEL EXTERIOR', 'COMPRA'),
    ('04', 'RUC', 'VENTA'),
    ('05', 'CÉDULA', 'VENTA'),
    ('06', 'PASAPORTE', 'VENTA'),
    ('07', 'CONSUMIDOR FINAL', 'VENTA'),
    ('08', 'IDENTIFICACIÓN DEL EXTERIOR', 'VENTA'),
    ('09', 'PLACA O RAMV/CPN', 'VENTA'),
    ('20', 'RUC', 'EXPORT'),
    ('21', 'PASAPORTE / IDENTIFICACIÓN TRIBUTARIA DEL EXTERIOR', 'EXPORT');

-- Letra con la que las pantallas de compras y reembolsos guardan el tipo de identificación del proveedor
ALTER TABLE tipo_identificacion ADD COLUMN letra VARCHAR(1);
UPDATE tipo_identificacion SET letra = 'R' WHERE codigo = '01';
UPDATE tipo_identificacion SET letra = 'C' WHERE codigo = '02';
UPDATE tipo_identificacion SET letra = 'P' WHERE codigo = '03';

-- Tipo de proveedor / clase de contribuyente del cliente
CREATE TABLE tipo_contribuyente (
    codigo VARCHAR(2) PRIMARY KEY,
    descripcion VARCHAR(100) NOT NULL
);
INSERT INTO tipo_contribuyente VALUES
    ('01', 'PERSONA NATURAL'),
    ('02', 'SOCIEDAD');

-- Sustento tributario del comprobante de compra
CREATE TABLE sustento_tributario (
    codigo VARCHAR(2) PRIMARY KEY,
    descripcion VARCHAR(300) NOT NULL,
    fecha_desde DATE,
    fecha_hasta DATE
);
INSERT INTO sustento_tributario VALUES
    ('01', 'Crédito Tributario para declaración de IVA (servicios y bienes distintos de inventarios y activos fijos)', NULL, NULL),
    ('02', 'Costo o Gasto para declaración de IR (servicios y bienes distintos de inventarios y activos fijos)', NULL, NULL),
    ('03', 'Activo Fijo - Crédito Tributario para declaración de IVA', NULL, NULL),
    ('04', 'Activo Fijo - Costo o Gasto para declaración de IR', NULL, NULL),
    ('05', 'Liquidación Gastos de Viaje, hospedaje y alimentación Gastos IR (a nombre de empleados y no de la empresa)', NULL, NULL),
    ('06', 'Inventario - Crédito Tributario para declaración de IVA', NULL, NULL),
    ('07', 'Inventario - Costo o Gasto para declaración de IR', NULL, NULL),
    ('08', 'Valor pagado para solicitar Reembolso de Gasto (intermediario)', NULL, NULL),
    ('09', 'Reembolso por Siniestros', NULL, NULL),
    ('10', 'Distribución de Dividendos, Beneficios o Utilidades', NULL, NULL);

-- Tipos de comprobante
CREATE TABLE tipo_comprobante (
    codigo VARCHAR(3) PRIMARY KEY,
    descripcion VARCHAR(300) NOT NULL,
    fecha_desde DATE,
    fecha_hasta DATE
);
INSERT INTO tipo_comprobante VALUES
    ('01', 'Factura', NULL, NULL),
    ('02', 'Nota o boleta de venta', NULL, NULL),
    ('03', 'Liquidación de compra de Bienes o Prestación de servicios', NULL, NULL),
    ('04', 'Nota de crédito', NULL, NULL),
    ('05', 'Nota de débito', NULL, NULL),
    ('06', 'Guías de remisión', NULL, NULL),
    ('07', 'Comprobante de retención', NULL, NULL),
    ('11', 'Pasajes expedidos por empresas de aviación', NULL, NULL),
    ('12', 'Documentos emitidos por instituciones financieras', NULL, NULL),
    ('15', 'Comprobante de venta emitido en el Exterior', NULL, NULL),
    ('18', 'Documentos autorizados utilizados en ventas excepto N/C N/D', NULL, NULL),
    ('19', 'Comprobantes de Pago de Cuotas o Aportes', NULL, NULL),
    ('22', 'RECAP', NULL, NULL),
    ('23', 'Nota de crédito TC', NULL, NULL),
    ('24', 'Nota de débito TC', NULL, NULL),
    ('41', 'Comprobante de venta emitido por reembolso', NULL, NULL),
    ('47', 'Nota de crédito por reembolso emitida por intermediario', '2015-03-01', NULL),
    ('48', 'Nota de débito por reembolso emitida por intermediario', '2015-03-01', NULL);

-- Qué comprobantes respaldan cada sustento tributario
CREATE TABLE comprobante_sustento (
    codigo_comprobante VARCHAR(3) NOT NULL,
    codigo_sustento VARCHAR(2) NOT NULL,
    PRIMARY KEY (codigo_comprobante, codigo_sustento)
);
INSERT INTO comprobante_sustento VALUES
    ('01', '01'), ('03', '01'), ('04', '01'), ('05', '01'), ('41', '01'), ('47', '01'), ('48', '01'),
    ('01', '02'), ('02', '02'), ('03', '02'), ('04', '02'), ('05', '02'), ('11', '02'), ('12', '02'), ('15', '02'),
    ('19', '02'), ('41', '02'), ('47', '02'), ('48', '02'),
    ('01', '03'), ('03', '03'), ('04', '03'), ('05', '03'),
    ('01', '04'), ('02', '04'), ('03', '04'), ('04', '04'), ('05', '04'), ('15', '04'),
    ('01', '05'), ('02', '05'), ('03', '05'), ('04', '05'), ('05', '05'), ('11', '05'),
    ('01', '06'), ('03', '06'), ('04', '06'), ('05', '06'),
    ('01', '07'), ('02', '07'), ('03', '07'), ('04', '07'), ('05', '07'), ('15', '07'),
    ('01', '08'), ('02', '08'), ('03', '08'), ('04', '08'), ('05', '08'), ('41', '08'),
    ('01', '09'), ('04', '09'), ('05', '09'),
    ('19', '10');

-- Qué comprobantes se admiten según el tipo de identificación de la contraparte
CREATE TABLE comprobante_identificacion (
    codigo_comprobante VARCHAR(3) NOT NULL,
    codigo_identificacion VARCHAR(2) NOT NULL,
    PRIMARY KEY (codigo_comprobante, codigo_identificacion)
);
INSERT INTO comprobante_identificacion VALUES
    ('01', '01'), ('02', '01'), ('04', '01'), ('05', '01'), ('11', '01'), ('12', '01'), ('19', '01'), ('41', '01'),
    ('47', '01'), ('48', '01'),
    ('03', '02'), ('04', '02'), ('05', '02'),
    ('03', '03'), ('04', '03'), ('05', '03'), ('15', '03'),
    ('18', '04'), ('04', '04'), ('05', '04'), ('41', '04'),
    ('18', '05'), ('04', '05'), ('05', '05'), ('41', '05'),
    ('18', '06'), ('04', '06'), ('05', '06'),
    ('18', '07'),
    ('18', '08'), ('04', '08'), ('05', '08'),
    ('18', '09');

-- Comprobantes que puede modificar una nota de crédito o de débito de compra (documento modificado)
CREATE TABLE comprobante_modificable (
    codigo_comprobante VARCHAR(3) PRIMARY KEY
);
INSERT INTO comprobante_modificable VALUES ('01'), ('02'), ('03'), ('11'), ('12'), ('15'), ('19'), ('41');

-- Formas de pago (desde junio 2016 las formas 02-14 se sustituyen por 15-21)
CREATE TABLE forma_pago (
    codigo VARCHAR(2) PRIMARY KEY,
    descripcion VARCHAR(200) NOT NULL,
    fecha_desde DATE,
    fecha_hasta DATE
);
INSERT INTO forma_pago VALUES
    ('01', 'SIN UTILIZACION DEL SISTEMA FINANCIERO', NULL, NULL),
    ('02', 'CHEQUE PROPIO', NULL, '2016-05-31'),
    ('07', 'TRANSFERENCIA PROPIO BANCO', NULL, '2016-05-31'),
    ('09', 'TRANSFERENCIA BANCO EXTERIOR', NULL, '2016-05-31'),
    ('10', 'TARJETA DE CRÉDITO NACIONAL', NULL, '2016-05-31'),
    ('15', 'COMPENSACIÓN DE DEUDAS', '2016-06-01', NULL),
    ('16', 'TARJETA DE DÉBITO', '2016-06-01', NULL),
    ('17', 'DINERO ELECTRÓNICO', '2016-06-01', NULL),
    ('18', 'TARJETA PREPAGO', '2016-06-01', NULL),
    ('19', 'TARJETA DE CRÉDITO', '2016-06-01', NULL),
    ('20', 'OTROS CON UTILIZACIÓN DEL SISTEMA FINANCIERO', '2016-06-01', NULL),
    ('21', 'ENDOSO DE TÍTULOS', '2016-06-01', NULL);

-- Conceptos de retención en la fuente del impuesto a la renta: 3xx pagos a residentes, 5xx pagos a no residentes.
-- porcentaje NULL = lo ingresa el usuario; editable 'S' = el usuario puede cambiarlo.
CREATE TABLE concepto_retencion (
    codigo VARCHAR(5) NOT NULL,
    descripcion VARCHAR(400) NOT NULL,
    porcentaje DECIMAL(5, 2),
    editable CHAR(1) NOT NULL,
    fecha_desde DATE,
    fecha_hasta DATE
);
INSERT INTO concepto_retencion VALUES
    ('303', 'Honorarios profesionales y demás pagos por servicios relacionados con el título profesional', 10.00, 'N', NULL, NULL),
    ('304', 'Servicios predomina el intelecto no relacionados con el título profesional', 8.00, 'N', NULL, NULL),
    ('304A', 'Comisiones y demás pagos por servicios predomina intelecto no relacionados con el título profesional', 8.00, 'N', NULL, NULL),
    ('307', 'Servicios predomina la mano de obra', 2.00, 'N', NULL, NULL),
    ('308', 'Utilización o aprovechamiento de la imagen o renombre', 10.00, 'N', NULL, NULL),
    ('309', 'Servicios prestados por medios de comunicación y agencias de publicidad', 1.00, 'N', NULL, NULL),
    ('310', 'Servicio de transporte privado de pasajeros o transporte público o privado de carga', 1.00, 'N', NULL, NULL),
    ('312', 'Transferencia de bienes muebles de naturaleza corporal', 1.00, 'N', NULL, NULL),
    ('320', 'Arrendamiento bienes inmuebles', 8.00, 'N', NULL, NULL),
    ('322', 'Seguros y reaseguros (primas y cesiones)', 1.00, 'N', NULL, NULL),
    ('323', 'Rendimientos financieros pagados a naturales y sociedades (No a IFIs)', 2.00, 'N', NULL, NULL),
    ('323A', 'Por RF: depósitos Cta. Corriente', 2.00, 'N', NULL, NULL),
    ('323B1', 'Por RF: depósitos Cta. Ahorros Sociedades', 2.00, 'N', NULL, NULL),
    ('323E', 'Por RF: depósito a plazo fijo gravados', 2.00, 'N', NULL, NULL),
    ('323E2', 'Por RF: depósito a plazo fijo exentos', 0.00, 'N', NULL, NULL),
    ('323Q', 'Por RF: otros intereses y rendimientos financieros gravados', 2.00, 'N', NULL, NULL),
    ('323R', 'Por RF: otros intereses y rendimientos financieros exentos', 0.00, 'N', NULL, NULL),
    ('326', 'Dividendos distribuidos que correspondan al impuesto a la renta único establecido en el art. 27 de la LRTI', NULL, 'S', '2015-03-01', NULL),
    ('327', 'Dividendos distribuidos a personas naturales residentes', NULL, 'S', '2015-03-01', NULL),
    ('328', 'Dividendos distribuidos a sociedades residentes', NULL, 'S', '2015-03-01', NULL),
    ('329', 'Dividendos distribuidos a fideicomisos residentes', NULL, 'S', '2015-03-01', NULL),
    ('330', 'Dividendos gravados distribuidos en acciones (reinversión de utilidades sin derecho a reducción tarifa IR)', NULL, 'S', '2015-03-01', NULL),
    ('331', 'Dividendos exentos distribuidos en acciones (reinversión de utilidades con derecho a reducción tarifa IR)', 0.00, 'N', '2015-03-01', NULL),
    ('332', 'Otras compras de bienes y servicios no sujetas a retención', 0.00, 'N', NULL, NULL),
    ('338', 'Compra local de banano a productor', NULL, 'S', '2015-03-01', NULL),
    ('339', 'Liquidación impuesto único a la venta local de banano de producción propia', NULL, 'S', '2015-03-01', NULL),
    ('340', 'Impuesto único a la exportación de banano de producción propia - componente 1', NULL, 'S', '2015-03-01', NULL),
    ('341', 'Impuesto único a la exportación de banano de producción propia - componente 2', NULL, 'S', '2015-03-01', NULL),
    ('342', 'Impuesto único a la exportación de banano producido por terceros', NULL, 'S', '2015-03-01', NULL),
    ('343', 'Otras retenciones aplicables el 1%', 1.00, 'N', '2015-03-01', NULL),
    ('344', 'Otras retenciones aplicables el 2%', 2.00, 'N', '2015-03-01', NULL),
    ('345', 'Dividendos distribuidos a personas naturales residentes', NULL, 'S', '2013-01-01', '2015-02-28'),
    ('345', 'Otras retenciones aplicables el 8%', 8.00, 'N', '2015-03-01', NULL),
    ('346', 'Otras retenciones aplicables a otros porcentajes', NULL, 'S', '2015-03-01', NULL),
    ('347', 'Donaciones en dinero - Impuesto a las donaciones', NULL, 'S', '2016-07-01', NULL),
    ('348', 'Retención a cargo del propio sujeto pasivo por la exportación de concentrados y/o elementos metálicos', NULL, 'S', '2016-06-01', NULL),
    ('349', 'Retención a cargo del propio sujeto pasivo por la comercialización de productos forestales', NULL, 'S', '2016-10-01', NULL),
    ('500', 'Pago al exterior - Rentas Inmobiliarias', 25.00, 'S', NULL, NULL),
    ('501', 'Pago al exterior - Beneficios Empresariales', 25.00, 'S', NULL, NULL),
    ('502', 'Pago al exterior - Servicios Empresariales', 25.00, 'S', NULL, NULL),
    ('504', 'Pago al exterior - Dividendos distribuidos a personas naturales', NULL, 'S', NULL, NULL),
    ('505', 'Pago al exterior - Rendimientos financieros', 25.00, 'S', NULL, NULL),
    ('525', 'Pago al exterior - Donaciones en dinero - Impuesto a las donaciones', NULL, 'S', '2016-07-01', NULL);

-- Retención de dividendos a personas naturales residentes por tramos de base imponible (tabla progresiva: impuesto
-- sobre la fracción básica más el porcentaje sobre el excedente)
CREATE TABLE retencion_dividendos (
    fraccion_basica DECIMAL(14, 2) NOT NULL,
    exceso_hasta DECIMAL(14, 2), -- NULL = en adelante
    impuesto_fraccion_basica DECIMAL(14, 2) NOT NULL,
    porcentaje DECIMAL(5, 2) NOT NULL,
    fecha_desde DATE,
    fecha_hasta DATE
);
INSERT INTO retencion_dividendos VALUES
    (0.00, 20000.00, 0.00, 0.00, '2020-01-01', NULL),
    (20000.00, 40000.00, 0.00, 5.00, '2020-01-01', NULL),
    (40000.00, 60000.00, 1000.00, 10.00, '2020-01-01', NULL),
    (60000.00, NULL, 3000.00, 25.00, '2020-01-01', NULL);

-- Países (código del catálogo del SRI)
CREATE TABLE pais (
    codigo VARCHAR(3) PRIMARY KEY,
    nombre VARCHAR(100) NOT NULL
);
INSERT INTO pais VALUES
    ('101', 'ARGENTINA'),
    ('103', 'BRASIL'),
    ('105', 'COLOMBIA'),
    ('108', 'CHILE'),
    ('110', 'ESTADOS UNIDOS'),
    ('118', 'PANAMA'),
    ('129', 'BAHAMAS'),
    ('233', 'ANDORRA'),
    ('333', 'EMIRATOS ARABES UNIDOS'),
    ('593', 'ECUADOR');

-- Paraísos fiscales por fecha (lista del SRI de regímenes fiscales preferentes): código, país
CREATE TABLE paraiso_fiscal (
    codigo INT PRIMARY KEY,
    codigo_pais VARCHAR(3) NOT NULL,
    nombre VARCHAR(100) NOT NULL,
    fecha_desde DATE,
    fecha_hasta DATE
);
INSERT INTO paraiso_fiscal VALUES
    (118, '118', 'PANAMA', NULL, '2025-08-31'),
    (129, '129', 'BAHAMAS', NULL, NULL),
    (233, '233', 'ANDORRA', NULL, '2025-06-30'),
    (333, '333', 'EMIRATOS ARABES UNIDOS', NULL, '2025-11-30');

-- Tipo de régimen fiscal del exterior (pagos a no residentes)
CREATE TABLE regimen_fiscal_exterior (
    codigo VARCHAR(2) PRIMARY KEY,
    descripcion VARCHAR(200) NOT NULL
);
INSERT INTO regimen_fiscal_exterior VALUES
    ('01', 'Régimen general'),
    ('02', 'Paraíso fiscal'),
    ('03', 'Régimen fiscal preferente o jurisdicción de menor imposición');

-- Tarjetas de crédito (recap)
CREATE TABLE tipo_tarjeta (
    codigo VARCHAR(2) PRIMARY KEY,
    descripcion VARCHAR(100) NOT NULL
);
INSERT INTO tipo_tarjeta VALUES
    ('01', 'AMERICAN EXPRESS'),
    ('02', 'DINERS CLUB'),
    ('03', 'MASTERCARD'),
    ('04', 'VISA');

-- Exportación de (con refrendo, sin refrendo, servicios)
CREATE TABLE tipo_exportacion (
    codigo VARCHAR(2) PRIMARY KEY,
    descripcion VARCHAR(200) NOT NULL
);
INSERT INTO tipo_exportacion VALUES
    ('01', 'Exportación con refrendo'),
    ('02', 'Exportación sin refrendo'),
    ('03', 'Exportación de servicios u otros ingresos del exterior');

-- Distritos aduaneros
CREATE TABLE distrito_aduanero (
    codigo VARCHAR(3) PRIMARY KEY,
    descripcion VARCHAR(100) NOT NULL
);
INSERT INTO distrito_aduanero VALUES
    ('019', 'GUAYAQUIL - AÉREO'),
    ('028', 'GUAYAQUIL - MARÍTIMO'),
    ('037', 'MANTA'),
    ('046', 'ESMERALDAS'),
    ('055', 'QUITO'),
    ('064', 'PUERTO BOLÍVAR'),
    ('073', 'TULCÁN'),
    ('082', 'HUAQUILLAS');

-- Regímenes aduaneros de exportación (ecuapass = TRUE: los del sistema ECUAPASS, FALSE: los anteriores)
CREATE TABLE regimen_aduanero (
    codigo VARCHAR(2) NOT NULL,
    descripcion VARCHAR(200) NOT NULL,
    ecuapass BOOLEAN NOT NULL,
    PRIMARY KEY (codigo, ecuapass)
);
INSERT INTO regimen_aduanero VALUES
    ('40', 'EXPORTACIÓN A CONSUMO', FALSE),
    ('41', 'EXPORTACIÓN TEMPORAL CON REIMPORTACIÓN EN EL MISMO ESTADO', FALSE),
    ('40', 'EXPORTACIÓN DEFINITIVA', TRUE),
    ('50', 'EXPORTACIÓN TEMPORAL PARA REIMPORTACIÓN EN EL MISMO ESTADO', TRUE),
    ('51', 'EXPORTACIÓN TEMPORAL PARA PERFECCIONAMIENTO PASIVO', TRUE);

-- Tipos de fideicomiso
CREATE TABLE tipo_fideicomiso (
    codigo VARCHAR(2) PRIMARY KEY,
    descripcion VARCHAR(200) NOT NULL,
    fecha_desde DATE,
    fecha_hasta DATE
);
INSERT INTO tipo_fideicomiso VALUES
    ('01', 'FIDEICOMISO MERCANTIL', NULL, NULL),
    ('02', 'ENCARGO FIDUCIARIO', NULL, NULL),
    ('03', 'FONDO DE INVERSIÓN', NULL, NULL);

-- Compensaciones de IVA en ventas, con su porcentaje
CREATE TABLE compensacion (
    codigo VARCHAR(2) PRIMARY KEY,
    descripcion VARCHAR(200) NOT NULL,
    porcentaje DECIMAL(5, 2) NOT NULL,
    fecha_desde DATE,
    fecha_hasta DATE
);
INSERT INTO compensacion VALUES
    ('01', 'Compensación solidaria del 2% del IVA (Manabí y Esmeraldas)', 2.00, '2016-06-01', '2017-05-31'),
    ('02', 'Compensación del 4% del IVA por pagos con dinero electrónico', 4.00, '2016-06-01', NULL);

-- Tipos de comprobante que se pueden anular (sección anulados)
CREATE TABLE comprobante_anulable (
    codigo_comprobante VARCHAR(3) PRIMARY KEY
);
INSERT INTO comprobante_anulable VALUES
    ('01'), ('02'), ('03'), ('04'), ('05'), ('06'), ('07'), ('41');

-- Tipos de comprobante de la exportación (comprobante local) y del recap
CREATE TABLE comprobante_exportacion (
    codigo_comprobante VARCHAR(3) PRIMARY KEY
);
INSERT INTO comprobante_exportacion VALUES
    ('01'), ('41');
CREATE TABLE comprobante_recap (
    codigo_comprobante VARCHAR(3) PRIMARY KEY
);
INSERT INTO comprobante_recap VALUES
    ('22'), ('23'), ('24');

-- Tipos de ingreso del exterior (exportación de servicios u otros ingresos, desde mayo 2016; códigos por verificar
-- con la tabla del SRI)
CREATE TABLE tipo_ingreso_exterior (
    codigo VARCHAR(3) PRIMARY KEY,
    descripcion VARCHAR(200) NOT NULL
);
INSERT INTO tipo_ingreso_exterior VALUES
    ('401', 'Exportación de servicios'),
    ('402', 'Dividendos'),
    ('403', 'Intereses'),
    ('404', 'Regalías'),
    ('405', 'Otros ingresos del exterior');
