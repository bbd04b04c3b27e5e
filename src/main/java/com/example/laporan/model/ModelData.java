/*
 * Holds one record as fourteen String fields, each with a getter and a setter, so other code can
 * fill a record in and read it back. No method checks, converts or copies values. Every field
 * stays null until it is set.
 */
package com.example.laporan.model;

public class ModelData {
    /**
     * These fields have no access modifier, so any class in this package can read or change them
     * directly without the setters. All values are kept as plain text, so any comparison between
     * them is a string comparison.
     */
    String nama, jenis, kombinasi, harga, detail, gambar, idlaporan, lama, tgl, idjenis,lokasi,uraian,status,gambar2;

    /**
     * Returns null if setGambar2 was never called, so callers must handle a missing value.
     */
    public String getGambar2() {
        return gambar2;
    }

    public void setGambar2(String gambar2) {
        // The value is stored as given, with nothing rejected, so null or empty text is accepted.
        this.gambar2 = gambar2;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUraian() {
        return uraian;
    }

    public void setUraian(String uraian) {
        this.uraian = uraian;
    }

    public String getLokasi() {
        return lokasi;
    }

    public void setLokasi(String lokasi) {
        this.lokasi = lokasi;
    }

    public String getIdjenis() {
        return idjenis;
    }

    public void setIdjenis(String idjenis) {
        this.idjenis = idjenis;
    }

    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public String getLama() {
        return lama;
    }

    public void setLama(String lama) {
        this.lama = lama;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getHarga() {
        return harga;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public String getGambar() {
        return gambar;
    }

    public void setGambar(String gambar) {
        this.gambar = gambar;
    }

    public String getJenis() {
        return jenis;
    }

    public void setJenis(String jenis) {
        this.jenis = jenis;
    }

    public String getKombinasi() {
        return kombinasi;
    }

    public void setKombinasi(String kombinasi) {
        this.kombinasi = kombinasi;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getIdlaporan() {
        return idlaporan;
    }

    public void setIdlaporan(String idlaporan) {
        // Later calls overwrite the earlier value, because the object is mutable and keeps no
        // history.
        this.idlaporan = idlaporan;
    }
}
